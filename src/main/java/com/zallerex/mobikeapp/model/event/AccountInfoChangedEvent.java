package com.zallerex.mobikeapp.model.event;

/**
 * Posted when the account's information changes; the class itself is the message.
 */
public class AccountInfoChangedEvent {
}
