/*
 * Opens the CipsChannel named oneid_shared_oneid with the argument 2 and returns whatever s.a
 * builds from it, repeating both steps on every call.
 */
package com.meituan.uuid;

import android.content.Context;

import com.meituan.android.cipstorage.CipsChannel;
import com.meituan.android.cipstorage.s;

public class CIPStorageManager {
    private static final String ONE_ID_CIPS_CHANNEL_NAME = "oneid_shared_oneid";

    public static s getApdater(Context context) {
        return s.a(CipsChannel.instance(context, ONE_ID_CIPS_CHANNEL_NAME, 2));
    }
}
