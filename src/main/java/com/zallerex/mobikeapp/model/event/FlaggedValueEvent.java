/*
 * An immutable pair of an int value and a boolean flag, both public and final.
 */
package com.zallerex.mobikeapp.model.event;

public class FlaggedValueEvent {

    public final int value;
    public final boolean flag;

    public FlaggedValueEvent(final int value, final boolean flag) {
        this.value = value;
        this.flag = flag;
    }

}
