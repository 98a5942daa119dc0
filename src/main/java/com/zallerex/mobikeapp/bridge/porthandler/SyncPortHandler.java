/*
 * Handles a bridge request by starting a sync with trigger 128 and then removing a login listener;
 * the input string is not read.
 */
package com.zallerex.mobikeapp.bridge.porthandler;

import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback;
import com.zallerex.mobikeapp.sync.SyncService;
import com.zallerex.mobikeapp.util.UserAccountManager;

public final class SyncPortHandler implements PortHandler {

    private BridgeResultCallback callback;

    @Override
    public void handle(String input, BridgeResultCallback resultCallback) {
        callback = resultCallback;
        SyncService.startSyncByTrigger(128);
        // The cast selects the ActionCallback overload of removeLoginListener for the null
        // argument.
        UserAccountManager.getInstance().removeLoginListener((UserAccountManager.ActionCallback) null);
    }

    @Override
    public BridgeResultCallback getCallback() {
        return callback;
    }
}
