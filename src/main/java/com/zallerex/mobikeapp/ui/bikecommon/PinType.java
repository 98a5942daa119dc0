/*
 * Kind of map pin: bike or electric bike.
 */
package com.zallerex.mobikeapp.ui.bikecommon;

/**
 * 单车、电单车
 */
public enum PinType {
    BIKE, EBIKE
}
