/*
 * Hands out the PushManager.INSTANCE reference captured when this class is first initialized.
 */
package com.zallerex.push;

public final class PushInstanceHolder {

    private static final PushManager instance;

    static {
        instance = PushManager.INSTANCE;
    }

    public static final PushManager getInstance() {
        return instance;
    }
}
