package com.zallerex.mobikeapp.model.event;

/**
 * Posted to ask for the user's information to be fetched again; the class itself is the message.
 */
public class RefreshUserEvent {
}
