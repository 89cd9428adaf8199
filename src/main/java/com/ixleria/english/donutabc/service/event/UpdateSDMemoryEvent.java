package com.ixleria.english.donutabc.service.event;

/**
 * Posted when the space used on the storage card has changed (a download was deleted).
 */
public class UpdateSDMemoryEvent {
}
