/*
 * An immutable wrapper around one Action value. The enum has exactly two constants, so for any
 * non-null action exactly one of isOpened and isClosed returns true.
 */
package com.zallerex.mobikeapp.model.event;

public class DrawerPerformedAction {

    public final Action action;

    public DrawerPerformedAction(final Action action) {
        this.action = action;
    }

    /**
     * values of actions which happened on drawer
     */
    public enum Action {
        OPENED, CLOSED;
        
        public boolean isOpened() {
            return OPENED == this;
        }

        public boolean isClosed() {
            return CLOSED == this;
        }
    }

}
