package com.zallerex.mobikeapp.model.event;

/**
 * Posted when the wallet balance changes; the class itself is the message.
 */
public class BalanceChangedEvent {
}
