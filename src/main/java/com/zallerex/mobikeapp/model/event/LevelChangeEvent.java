package com.zallerex.mobikeapp.model.event;

/**
 * Posted when the user's level changes; the class itself is the message.
 */
public class LevelChangeEvent {
}
