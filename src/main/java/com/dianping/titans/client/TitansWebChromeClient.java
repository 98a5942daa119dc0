/*
 * Intercepts prompt dialogs from a WebView. A bridge message is turned into a handler by
 * JsHandlerFactory, run at once, and kept in a list so later activity results and the final
 * destroy reach it. Other prompts get the default behaviour, and progress updates go to the host's
 * title bar.
 */
package com.dianping.titans.client;

import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dianping.titans.js.JsHandlerFactory;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.ui.TitleBarController;

import java.util.ArrayList;
import java.util.List;

/**
 * The WebChromeClient of a page with a JS bridge: prompts that start with "js://_" are the page's
 * calls, run by the handler registered for their method; the page's progress goes to its title
 * bar.
 */
public class TitansWebChromeClient extends WebChromeClient {

    protected final JsHost jsHost;

    /**
     * Handlers stay here until onDestroy, so every handled call stays referenced for the page's
     * lifetime.
     */
    private final List<JsHandler> handlers = new ArrayList<>();

    public TitansWebChromeClient(JsHost host) {
        this.jsHost = host;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (message == null || !message.startsWith("js://_")) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        JsHandler handler = JsHandlerFactory.create(jsHost, message);
        if (handler != null) {
            handler.doExec();
            handlers.add(handler);
        }
        // Always confirmed with an empty string, even when no handler matched, so the page's
        // prompt returns at once without a dialog. Any real answer must reach the page another
        // way.
        result.confirm("");
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        TitleBarController titleBar = jsHost.getTitleBar();
        if (titleBar != null) {
            titleBar.setProgress(newProgress);
        }
    }

    /**
     * Hands a result of an activity that a handler started back to the handlers.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Iterates over a copy, so the list can change while results are being delivered.
        for (JsHandler handler : new ArrayList<>(handlers)) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        for (JsHandler handler : handlers) {
            handler.onDestroy();
        }
        handlers.clear();
    }
}
