package com.zallerex.mobikeapp.model.event;

/**
 * Posted when the user's avatar path changes; the class itself is the message.
 */
public class UserAvatarPathUpdatedEvent {
}
