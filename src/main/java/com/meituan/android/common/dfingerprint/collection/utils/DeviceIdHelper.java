/*
 * Returns a device id, preferring the system's secure-settings id and falling back to
 * DeviceIdProvider. Also offers a bit set packed into bytes for marking entries of a list.
 */
package com.meituan.android.common.dfingerprint.collection.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 设备标识与应用位图。
 */
public class DeviceIdHelper {

    /** The system's ANDROID_ID; without a context or an id, the build-derived id. */
    public static String getDeviceId(Context context) {
        String id = null;
        if (context != null) {
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Throwable e) {
                id = null;
            }
        }
        return TextUtils.isEmpty(id) ? DeviceIdProvider.getDeviceId() : id;
    }

    /**
     * One bit per entry of a list, the first entry in the highest bit of the first byte.
     */
    public static class AppBitmap {
        public final byte[] bytes;

        public AppBitmap(int size) {
            // Rounds up: a size of 10 gives 2 bytes, a size of 0 gives none.
            bytes = new byte[(size + 7) / 8];
        }

        public void setBit(int index) {
            // Example: index 9 sets bit 0x40 of bytes[1]; an index of eight times the array length
            // or more throws ArrayIndexOutOfBoundsException.
            bytes[index / 8] |= (byte) (0x80 >>> (index % 8));
        }
    }
}
