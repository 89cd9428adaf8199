package com.ixleria.english.donutabc.service.event;

/**
 * Posted when the local coin balance has been updated from the server.
 */
public class UpdateCoinEvent {
}
