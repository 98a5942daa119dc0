package com.zallerex.mobikeapp.model.event;

/**
 * contains a dumb value
 */
public class ValueEvent {
    /**
     * Public and mutable, so a receiver may change the value seen by later receivers.
     */
    public int value;

    public ValueEvent(final int value) {
        this.value = value;
    }
}
