/*
 * Holds an int count, read through getCount, and an optional tag that only the two-argument
 * constructor sets.
 */
package com.zallerex.mobikeapp.model.event;

public class CountedEvent {

    private int count;

    /**
     * Stays null when the one-argument constructor is used, and no getter here reads it.
     */
    private String tag;

    public CountedEvent(int count) {
        this.count = count;
    }

    public CountedEvent(int count, String tag) {
        this.count = count;
        this.tag = tag;
    }

    public int getCount() {
        return count;
    }
}
