package com.sankuai.meituan.android.knb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.dianping.titans.client.TitansWebChromeClient;
import com.dianping.titans.js.JsHost;
import com.sankuai.meituan.android.knb.client.WebChromeClientListener;

/**
 * KNB环境下的 WebChromeClient
 *
 */
class KnbWebChromeClient extends TitansWebChromeClient {

    /**
     * Optional; null when built with the one-argument constructor, in which case file chooser
     * requests return false and console messages go straight to the superclass.
     */
    private WebChromeClientListener delegate;

    private WebView webView;

    KnbWebChromeClient(JsHost host) {
        super(host);
    }

    KnbWebChromeClient(JsHost host, WebChromeClientListener delegate) {
        this(host);
        this.delegate = delegate;
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, final JsPromptResult result) {
        if (message.startsWith("js://_")) {
            return super.onJsPrompt(webView, url, message, defaultValue, result);
        } else {
            return showPromptDialog(webView, url, message, defaultValue, result);
        }
    }

    /**
     * Returns true on every path, telling the WebView that the prompt is handled here; when the
     * delegate takes the prompt, the result is confirmed with no value.
     */
    private boolean showPromptDialog(WebView webview, String url, String message, String defaultValue, final JsPromptResult result) {
        if (delegatePrompt(webview, url, message, defaultValue, result)) {
            result.confirm();
            return true;
        }
        try {
            // The dialog is shown only while the host activity is alive, and any exception thrown
            // while building it is swallowed.
            if (jsHost.isActivityAlive()) {
                final EditText editText = new EditText(webview.getContext());
                editText.setText(defaultValue);
                // The EditText starts with defaultValue. OK confirms with its current text and
                // Cancel cancels; setCancelable(false) stops back presses and outside taps from
                // closing the dialog without one of the two.
                new AlertDialog.Builder(jsHost.getActivity())
                        .setTitle(R.string.dialog_title_tips)
                        .setMessage(message)
                        .setView(editText)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm(editText.getText().toString());
                            }
                        })
                        .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        } catch (Throwable ex) {
        }
        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (delegate != null) {
            return delegate.onShowFileChooser(filePathCallback, fileChooserParams);
        }
        return false;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // A delegate that returns true consumes the message; otherwise the superclass handles it.
        if (delegate != null && delegate.onConsoleMessage(consoleMessage)) {
            return true;
        }
        return super.onConsoleMessage(consoleMessage);
    }

    /**
     * Protected hook so subclasses can change how prompts are offered to the delegate; with
     * WebChromeClientImpl as the delegate it yields false, so the native dialog is used.
     */
    protected boolean delegatePrompt(WebView webview, String url, String message, String defaultValue, final JsPromptResult result) {
        return (delegate != null && delegate.onJsPrompt(webview, url, message, defaultValue, result));
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }
}
