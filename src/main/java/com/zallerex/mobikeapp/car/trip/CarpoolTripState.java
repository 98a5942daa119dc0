/*
 * Carpool trip states, from Init to ShowResult, with a separate UnKnown member.
 */
package com.zallerex.mobikeapp.car.trip;

public enum CarpoolTripState {
    Init,
    ShowPay,
    NeedPay,
    Canceled,
    Paying,
    NeedConfirm,
    ShowResult,UnKnown
}
