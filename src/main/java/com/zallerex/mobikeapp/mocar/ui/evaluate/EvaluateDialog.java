/*
 * Dialog that shows a web page in the inherited webView and connects it to a PortalBridge. The
 * page calls native handlers by name, a "close" request dismisses the dialog, and portal results
 * go back to the page by running a JavaScript callback there.
 */
package com.zallerex.mobikeapp.mocar.ui.evaluate;

import android.content.Context;

import com.zallerex.mobikeapp.bridge.PortalBridge;
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback;
import com.zallerex.mobikeapp.bridge.callback.PortalCallback;
import com.zallerex.mobikeapp.bridge.input.PortalOutput;
import com.zallerex.mobikeapp.bridge.porthandler.PortHandler;
import com.zallerex.mobikeapp.web.CallbackInvoker;
import com.zallerex.mobikeapp.web.CashierDeskDialog;

public class EvaluateDialog extends CashierDeskDialog implements PortalCallback, CallbackInvoker {
    public EvaluateDialog(Context context) {
        super(context);
    }

    public void showUrl( String url) {
        show();
        this.webView.loadUrl(url);
    }

    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void invoke(String name, final BridgeResultCallback callback, Object param) {
        // Only "close" has an effect, and it dismisses the dialog; any other name is ignored.
        switch (name) {
            case "close":
                this.dismiss();
        }
    }

    @Override
    protected PortalBridge createBridge() {
        PortalBridge portalBridge = new PortalBridge.Builder().setListener(this)
                .registerOpenHandler(this.activity, "env.user", this)
                .registerOpenHandler(this.activity, "env.location", this)
                .registerOpenHandler(this.activity, "env.platform", this)
                .registerOpenHandler(this.activity, "env.all", this)
                .registerOpenHandler(this.activity, "response", this).build();
        // A "close" message that arrives through the bridge dismisses the dialog the same way
        // invoke does; getCallback returns null, so no result is sent back.
        portalBridge.registerHandler("close", new PortHandler() {
            public void handle(String name, BridgeResultCallback callbcak) {
                EvaluateDialog.this.dismiss();
            }

            public BridgeResultCallback getCallback() {
                return null;
            }
        });
        return portalBridge;
    }

    @Override
    public void onPortalResult(final String id, PortalOutput output) {
        // The call is posted to the web view so the JavaScript runs on its UI thread; id is
        // inserted unquoted as the index, so id "3" calls window.zallerexCallbacks[3] with the
        // serialized output as its argument.
        this.webView.post(() ->
                webView.loadUrl(String.format("javascript:window.zallerexCallbacks[%s](%s)", id, bridge.getParser().serializeOutput(output))));
    }
}
