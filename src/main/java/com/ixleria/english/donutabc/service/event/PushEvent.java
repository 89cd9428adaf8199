package com.ixleria.english.donutabc.service.event;

/**
 * Posted when a push message arrives.
 */
public class PushEvent {
}
