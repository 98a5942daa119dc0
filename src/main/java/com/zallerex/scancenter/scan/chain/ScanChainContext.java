/*
 * Represents one step of the handler chain, carrying its position plus the handler list, context,
 * callback and setting. proceed hands the handler at that position a fresh context one step
 * further on. Contexts are never changed after creation, and when the position reaches the end of
 * the list proceed returns true. Each handler's boolean travels back up as the result of the first
 * proceed.
 */
package com.zallerex.scancenter.scan.chain;

import android.content.Context;

import com.zallerex.scancenter.scan.callback.ScanResultCallback;
import com.zallerex.scancenter.scan.setting.ScanSetting;

import java.util.List;

public class ScanChainContext implements ScanHandler.ScanChain {
    private int index;
    /**
     * Shared by reference across all contexts of one run, not copied.
     */
    private List<ScanHandler> handlers;
    private Context context;
    private ScanResultCallback callback;
    private ScanSetting scanSetting;
    public ScanChainContext(int index,
                            List<ScanHandler> handlers,
                            Context context,
                            ScanResultCallback callback,
                            ScanSetting scanSetting) {
        this.index = index;
        this.handlers = handlers;
        this.context = context;
        this.callback = callback;
        this.scanSetting = scanSetting;
    }
    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public ScanSetting getScanSetting() {
        return scanSetting;
    }

    @Override
    public ScanResultCallback getCallback() {
        return callback;
    }

    @Override
    public boolean proceed() {
        // Example with four handlers: index 0 runs handler 0 with a context at 1, and so on until
        // handler 3 gets a context at 4, whose proceed returns true without running anything.
        if (index < handlers.size()) {
            ScanChainContext next = new ScanChainContext(index + 1, handlers, context, callback, scanSetting);
            ScanHandler handler = handlers.get(index);
            return handler.handle(next);
        }
        return true;
    }
}
