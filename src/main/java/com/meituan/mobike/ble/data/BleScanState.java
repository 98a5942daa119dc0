/*
 * Scanner states, each carrying an integer code: idle -1, pre-scanning 0, scanning 1.
 */
package com.meituan.mobike.ble.data;

public enum BleScanState {
    STATE_IDLE(-1), STATE_PRE_SCANNING(0), STATE_SCANNING(1);

    private int code;

    BleScanState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
