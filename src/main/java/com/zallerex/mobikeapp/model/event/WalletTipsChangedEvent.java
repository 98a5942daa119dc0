package com.zallerex.mobikeapp.model.event;

/**
 * Posted when the wallet's tips change; the class itself is the message.
 */
public class WalletTipsChangedEvent {
}
