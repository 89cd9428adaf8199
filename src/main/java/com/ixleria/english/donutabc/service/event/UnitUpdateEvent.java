package com.ixleria.english.donutabc.service.event;

/**
 * Posted when a unit's data has changed.
 */
public class UnitUpdateEvent {
}
