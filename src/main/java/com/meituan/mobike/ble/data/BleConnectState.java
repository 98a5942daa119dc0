/*
 * Pairs an integer state, fixed at construction, with a mutable connected flag that stays false
 * until setConnected is called.
 */
package com.meituan.mobike.ble.data;

public class BleConnectState {
    private int state;
    private boolean connected;

    public BleConnectState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public boolean getConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
