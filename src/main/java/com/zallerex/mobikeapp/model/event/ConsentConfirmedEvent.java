package com.zallerex.mobikeapp.model.event;

/**
 * Posted when the user has confirmed the consent terms; the class itself is the message.
 */
public class ConsentConfirmedEvent {
}
