/*
 * Handles a missing network by showing a toast with the "network unusable" hint string.
 */
package com.zallerex.mobikeapp.common;

import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.R;

public final class NetworkErrorHandler implements NetworkCallback {
    @Override
    public void onNoNetwork() {
        ToastUtilsKt.showToast(R.string.zallerex_hint_newwork_unusable);
    }
}
