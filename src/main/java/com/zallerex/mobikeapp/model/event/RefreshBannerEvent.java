package com.zallerex.mobikeapp.model.event;

/**
 * Posted (sticky) to ask the drawer to reload its banner; the class itself is the message.
 */
public class RefreshBannerEvent {
}
