/*
 * Opens the scanner screen from a bridge request. handle parses the JSON input into ModeData,
 * picks an intent action from its mode and starts the scan intent on the activity given to the
 * constructor. It sends no result itself; the callback from the latest call is only kept for
 * getCallback.
 */
package com.zallerex.mobikeapp.bridge.porthandler;

import android.content.Intent;

import com.zallerex.common.util.JsonUtils;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback;
import zallerex.android.common.services.ServiceLocator;

import java.io.Serializable;

public class OpenQr2UnlockHandler implements PortHandler{

    private BridgeResultCallback callback;
    private ZallerexActivity activity;

    public static String ACTION_WITHOUT_PRECONDITION = "com.zallerex.qr.qr2unlock.without.precondition";
    public static String ACTION_WITH_PRECONDITION = "com.zallerex.qr.qr2unlock.with.precondition";
    /**
     * Intent actions that open the main screen's scanner, by QR code or by NFC.
     */
    public static String ACTION_OPEN_SCANNER = "com.zallerex.qr.open.scanner";
    public static String ACTION_OPEN_NFC_SCANNER = "com.zallerex.qr.open.nfc.scanner";

    public OpenQr2UnlockHandler(ZallerexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handle(String input, BridgeResultCallback resultCallback) {
        this.callback = resultCallback;
        ModeData data = JsonUtils.fromJson(input, ModeData.class);
        // A null parse result or a null activity ends the call with nothing started.
        if (data != null && activity != null) {
            Intent intent = null;
            // Mode 1 sets ACTION_WITH_PRECONDITION and mode 2 sets ACTION_WITHOUT_PRECONDITION on
            // the same scan intent. Any other mode, including 0 when the key is missing, leaves
            // intent null, so nothing starts.
            switch (data.mode) {
                case 1:
                    intent = ServiceLocator.getInstance().routeService.getScanIntent(activity);
                    intent.setAction(ACTION_WITH_PRECONDITION);
                    break;
                case 2:
                    intent = ServiceLocator.getInstance().routeService.getScanIntent(activity);
                    intent.setAction(ACTION_WITHOUT_PRECONDITION);
                    break;
            }
            if (intent != null) {
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public BridgeResultCallback getCallback() {
        return callback;
    }

    public static class ModeData implements Serializable {
        /**
         * Filled by Gson from the JSON key mode; for input {"mode":2} the scanner opens with
         * ACTION_WITHOUT_PRECONDITION.
         */
        int mode;
    }
}
