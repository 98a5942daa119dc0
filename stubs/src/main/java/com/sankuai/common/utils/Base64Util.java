// Stand-in for the group's common utils: Base64 without line breaks.
package com.sankuai.common.utils;

import android.util.Base64;

public final class Base64Util {
    private Base64Util() {
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
