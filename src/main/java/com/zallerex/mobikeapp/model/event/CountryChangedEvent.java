package com.zallerex.mobikeapp.model.event;

/**
 * Posted when the user's country changes; the class itself is the message.
 */
public class CountryChangedEvent {
}
