/*
 * Integer codes for the kinds of prize from a treasure unlock, numbered 0 through 3.
 */
package com.zallerex.mobikeapp.data;

public interface UnlockTreasurePrizeType {
    int DOGE = 0;
    int CASH = 1;
    int COUPON = 2;
    int STICKER = 3;
}
