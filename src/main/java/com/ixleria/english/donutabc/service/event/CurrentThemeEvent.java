package com.ixleria.english.donutabc.service.event;

/**
 * Posted when the records of the current theme's weekly tasks are in the local coin table.
 */
public class CurrentThemeEvent {
}
