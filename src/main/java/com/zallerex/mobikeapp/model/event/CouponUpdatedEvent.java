package com.zallerex.mobikeapp.model.event;

/**
 * Posted when the user's coupons change; the class itself is the message.
 */
public class CouponUpdatedEvent {
}
