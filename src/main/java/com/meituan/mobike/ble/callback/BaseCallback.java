/*
 * Holds the device MAC and the Handler that every callback subclass shares; both are plain fields
 * that stay null until their setters run.
 */
package com.meituan.mobike.ble.callback;

import android.os.Handler;

public abstract class BaseCallback {
    private String mac;
    private Handler handler;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
    /**
     * 回调工作线程
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * 设置回调工作线程
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
