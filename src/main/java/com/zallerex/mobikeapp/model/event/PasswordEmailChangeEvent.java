package com.zallerex.mobikeapp.model.event;

/**
 * Posted when the user's password state or profile e-mail changes; the class itself is the message.
 */
public class PasswordEmailChangeEvent {
}
