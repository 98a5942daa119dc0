/*
 * One-way flag: it starts off, turnOn sets it, and nothing here turns it back off.
 */
package com.zallerex.mobikeapp.car.map.utils;

final public class SimpleToggle implements Toggle {

    private boolean on;

    public SimpleToggle() {
    }

    @Override
    public boolean isOn() {
        return on;
    }

    @Override
    public void turnOn() {
        on = true;
    }
}
