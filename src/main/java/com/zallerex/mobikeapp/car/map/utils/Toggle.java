/*
 * Contract for a readable flag that can only be switched on.
 */
package com.zallerex.mobikeapp.car.map.utils;

public interface Toggle {
    boolean isOn();
    void turnOn();
}
