/*
 * Lazily fetches the RawCall factory registered as "oknv" in CallFactorySingleton and caches it in
 * a static field for later callers.
 */
package com.sankuai.android.share.request;

import android.content.Context;

import com.meituan.android.singleton.CallFactorySingleton;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public class RawCallProvider {

    private static RawCall.Factory rawCallFactory;

    public static RawCall.Factory getRawCallFactory(Context context) {
        if (rawCallFactory == null) {
            synchronized (RawCallProvider.class) {
                // The check is repeated under the lock so that concurrent first calls fetch the
                // factory only once.
                if (rawCallFactory == null) {
                    rawCallFactory = CallFactorySingleton.getFactory("oknv");
                }
            }

        }
        return rawCallFactory;
    }
}
