package com.zallerex.mobikeapp.pay;

import android.content.Context;

import com.zallerex.mobikeapp.bridge.PortalBridge;
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback;
import com.zallerex.mobikeapp.bridge.input.PayInput;
import com.zallerex.mobikeapp.bridge.porthandler.PortHandler;
import com.zallerex.mobikeapp.pay.channel.PayChannelFactory;
import com.zallerex.mobikeapp.web.CallbackInvoker;
import com.zallerex.mobikeapp.web.CashierDeskDialog;
import com.zallerex.mobikeapp.web.H5UrlBuilder;

/**
 * Dismiss: click close || pay callback
 */
public class PayWebDialog extends CashierDeskDialog implements CallbackInvoker {
    private PayProgressListener listener;
    private PayInput payInput;
    private boolean customTitleMode;
    private boolean autoDismiss = true;


    public PayWebDialog(Context context) {
        super(context);
    }

    /**
     * Shows the dialog before loading, so the web view is visible while the cashier page loads.
     */
    public void payInCents(String accessToken, String orderId, int amountInCents) {
        show();
        // The ride-hailing and minibus cashier page (fee in cents).
        webView.loadUrl(H5UrlBuilder.INSTANCE.buildCarPayUrl(orderId, amountInCents,
                PayChannelFactory.getDefaultChannelName(), accessToken));
    }

    public void payInYuan(String accessToken, String orderId, double amountInYuan) {
        show();
        // Yuan are converted to cents by rounding, not truncating. For example, 0.29 * 100.0 is
        // 28.999…, which rounds to 29. The long from Math.round is then narrowed to int.
        // The car rental pay page (its only caller is the car rental's pay controller).
        webView.loadUrl(H5UrlBuilder.INSTANCE.buildCarBikePayUrl(orderId, (int) Math.round(amountInYuan * 100.0),
                PayChannelFactory.getDefaultChannelName(), accessToken));
    }

    public void payInYuanAlt(String accessToken, String orderId, double amountInYuan) {
        show();
        if (customTitleMode) {
            setTitle(accessToken);
        }
        // Uses the same yuan-to-cents rounding as payInYuan, with the alternate URL builder.
        // The deposit (foregift) page: its caller, startPayWithTitle, is the deposit screen's.
        webView.loadUrl(H5UrlBuilder.INSTANCE.buildForegiftUrl(orderId, (int) Math.round(amountInYuan * 100.0),
                PayChannelFactory.getDefaultChannelName(), accessToken));
    }

    @Override
    public void dismiss() {
        // The listener is cleared after onCancel so that repeated dismiss calls report the cancel
        // only once.
        if (listener != null) {
            listener.onCancel();
            listener = null;
        }
        super.dismiss();
    }

    /**
     * In custom title mode the dialog takes the caller's title (the first argument of payInYuanAlt).
     */
    public void setCustomTitleMode(boolean customTitleMode) {
        this.customTitleMode = customTitleMode;
    }

    /**
     * With auto dismiss off the dialog stays open after a pay source is chosen.
     */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setListener(PayProgressListener listener) {
        this.listener = listener;
    }

    @Override
    protected PortalBridge createBridge() {
        PortalBridge bridge = new PortalBridge.Builder().setListener((callbackId, output) -> {
            if (webView != null) {
                // The load is posted to the web view's thread. callbackId goes in unquoted as the
                // array index, and output is converted to JSON as the argument.
                webView.post(() -> webView.loadUrl(String.format("javascript:window.zallerexCallbacks[%s](%s)", callbackId,
                        PayWebDialog.this.bridge.getParser().serializeOutput(output))));
            }
        }).registerHandlers(activity, "env.user", this).registerHandlers(activity, "env.location", this)
                .registerHandlers(activity, "env.platform", this).registerHandlers(activity, "env.all", this)
                .registerHandlers(activity, "pay", this).build();
        // The close handler ignores params and never answers the page, which is why getCallback
        // returns null.
        bridge.registerHandler("close", new PortHandler() {
            @Override
            public void handle(String params, BridgeResultCallback callback) {
                PayWebDialog.this.dismiss();
            }

            @Override
            public BridgeResultCallback getCallback() {
                return null;
            }
        });
        return bridge;
    }

    @Override
    public void invoke(String actionName, BridgeResultCallback callback, Object input) {
        switch (actionName) {
            case "close":
                dismiss();
                break;
            case "pay":
                {
                    // Stored in a field because the posted runnable reads it later on the handler
                    // thread.
                    payInput = (PayInput) input;
                    handler.post(() -> {
                        if (listener != null) {
                            // -1 means the pay flow was cancelled
                            if (payInput.getPaySource() == -1) {
                                listener.onCancel();
                            } else {
                                listener.onPay(payInput.getPaySource());
                            }
                            // Cleared before dismiss, so a completed pay does not also fire
                            // onCancel from dismiss.
                            listener = null;
                        }
                        if (autoDismiss) {
                            dismiss();
                        }
                    });
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Exactly one of these methods fires per dialog, then the listener is dropped.
     */
    public interface PayProgressListener {
        void onPay(int source);
        void onCancel();
    }
}
