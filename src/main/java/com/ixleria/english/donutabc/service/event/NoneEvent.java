package com.ixleria.english.donutabc.service.event;

/**
 * Placeholder event: lets an activity register with EventBus when it has nothing else to receive.
 */
public class NoneEvent {
}
