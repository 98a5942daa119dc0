/*
 * A handler decides whether a scan request continues, calling proceed on the given chain to run
 * the remaining handlers or returning without it to stop. The boolean it returns becomes the
 * chain's result.
 */
package com.zallerex.scancenter.scan.chain;

import android.content.Context;

import com.zallerex.scancenter.scan.callback.ScanResultCallback;
import com.zallerex.scancenter.scan.setting.ScanSetting;

public interface ScanHandler {
    boolean handle(ScanChain chain);

    interface ScanChain {
        Context getContext();
        ScanSetting getScanSetting();
        ScanResultCallback getCallback();
        boolean proceed();
    }
}
