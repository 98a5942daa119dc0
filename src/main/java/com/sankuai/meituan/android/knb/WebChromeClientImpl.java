/*
 * WebChromeClientListener backed by a JsBridgeHost. It runs the file chooser flow and forwards
 * console messages to the host. It declines JavaScript prompts, so the caller falls back to its
 * own prompt handling.
 */
package com.sankuai.meituan.android.knb;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sankuai.meituan.android.knb.client.WebChromeClientListener;

/**
 * {@link android.webkit.WebChromeClient} 客户端接口的实现，处理文件选择与控制台消息
 *
 */
public final class WebChromeClientImpl implements WebChromeClientListener {

    private final JsBridgeHost host;

    public WebChromeClientImpl(JsBridgeHost host) {
        this.host = host;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // The host's own fileChooserHandler gets the first chance. Otherwise the callback and
        // params are stored on the host before the chooser or permission request starts, and they
        // stay stored even when false is returned.
        if (host.fileChooserHandler != null && host.fileChooserHandler.onShowFileChooser(filePathCallback, fileChooserParams)) {
            return true;
        }
        Context ctx = host.getContext();
        if (ctx == null) {
            return false;
        }
        host.setFilePathCallback(filePathCallback);
        host.setFileChooserParams(fileChooserParams);
        // This local shadows the host field, which is why the field is reached as this.host below.
        Activity host = null;
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // With read permission, the params build the intent and a chooser is started with
            // request code 3; if no app can handle it, false is returned.
            Intent intent = fileChooserParams.createIntent();
            try {
                this.host.startActivityForResult(Intent.createChooser(intent, this.host.getContext().getString(R.string
                        .image_show_choose)), 3);
            } catch (ActivityNotFoundException ex) {
                // No installed app was able to handle the intent that
                // we sent, so fallback to the default file upload control.
                return false;
            }
        } else if ((host = this.host.getActivity()) != null) {
            // Without permission, READ_EXTERNAL_STORAGE is requested with code 200 when an
            // activity is available; when there is none, false is returned.
            ActivityCompat.requestPermissions(host, new String[]{Manifest.permission
                    .READ_EXTERNAL_STORAGE}, 200);
        } else {
            return false;
        }

        // true means the selection is still pending and the stored callback has yet to be
        // answered.
        return true;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return host.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
        // Always declines, so KnbWebChromeClient shows its own prompt dialog.
        return false;
    }
}
