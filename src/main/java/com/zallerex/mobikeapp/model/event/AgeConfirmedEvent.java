package com.zallerex.mobikeapp.model.event;

/**
 * Posted when the user confirms the minimum age; the class itself is the message.
 */
public class AgeConfirmedEvent {
}
