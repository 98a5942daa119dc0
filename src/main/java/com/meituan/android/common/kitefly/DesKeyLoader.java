/*
 * Reads the whole kitefly_des.key asset into a byte array and lets any I/O exception propagate to
 * the caller.
 */
package com.meituan.android.common.kitefly;

import android.content.Context;

import java.io.DataInputStream;

class DesKeyLoader {
    static byte[] readDesKey(Context context) throws Exception {
        DataInputStream dis = new DataInputStream(context.getAssets().open("kitefly_des.key"));
        byte[] keyBytes = new byte[dis.available()];
        dis.readFully(keyBytes);
        dis.close();

        return keyBytes;
    }

}
