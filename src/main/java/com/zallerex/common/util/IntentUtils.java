package com.zallerex.common.util;

import android.content.Context;
import android.content.Intent;

public class IntentUtils {
    /**
     * Returns whether some activity can handle the given intent.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        // A null intent is treated as not resolvable.
        if (intent == null)
            return false;
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
