/*
 * Trip end categories: plain cancel, cancel owing or paid, end owing or paid, or Other.
 */
package com.zallerex.mobikeapp.car.trip;

public enum TripEndType {
    Canceled,
    CanceledNeedPay,
    CanceledPaid,
    EndNeedPay,
    EndPaid,
    Other
}
