/*
 * Web page activity that, once created, registers a SyncPortHandler for the "onRefund" message on
 * its page bridge.
 */
package com.zallerex.mobikeapp.activity.pay;

import android.os.Bundle;

import com.zallerex.mobikeapp.bridge.porthandler.SyncPortHandler;
import com.zallerex.mobikeapp.web.AndroidWebActivity;

public class DepositRefundActivity extends AndroidWebActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startBleScanInternal();
    }

    private void startBleScanInternal() {
        // If getWormhole() returns null, registration is skipped.
        if (getWormhole() != null) {
            getWormhole().registerHandler("onRefund", new SyncPortHandler());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
