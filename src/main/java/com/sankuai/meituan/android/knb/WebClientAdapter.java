/*
 * WebViewClientListener that routes WebView events to a JsBridgeHost. URL, title and request
 * callbacks go to the host, whitelist checks go to KnbManager, and page events go to the host's
 * optional pageListener and eventListener. When the host is a JsBridgeHostImpl, it also runs hooks
 * around page events and maps state changes to error loading or normal loading.
 */
package com.sankuai.meituan.android.knb;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.sankuai.meituan.android.knb.client.WebViewClientListener;
import com.sankuai.meituan.android.knb.listener.PageStateListener;

import java.util.Map;

/**
 * {@link android.webkit.WebViewClient} 客户端接口的实现
 *
 */
public final class WebClientAdapter implements WebViewClientListener {

    private final JsBridgeHost host;

    public WebClientAdapter(JsBridgeHost host) {
        this.host = host;
    }

    @Override
    public boolean isSchemeWhiteListed(String url) {
        return KnbManager.isSchemeWhiteListed(url);
    }

    @Override
    public boolean isWhiteListed(String url) {
        return KnbManager.isWhiteListed(url);
    }

    @Override
    public void openUri(Uri url) {
        host.openUri(url);
    }

    @Override
    public void onUrlChanged(String url) {
        host.onUrlChanged(url);
    }

    @Override
    public void onTitleChanged(String s) {
        host.onTitleChanged(s);
    }

    @Override
    public void onSubtitleChanged(String s) {
        host.onSubtitleChanged(s);
    }

    @Override
    public void onEventMessage(String s) {
        // The message is dropped when no event listener is set.
        if (host.eventListener != null) {
            host.eventListener.onEventMessage(s);
        }
    }

    @Override
    public void onStateChanged(int state) {
        // Only a JsBridgeHostImpl reacts: state 8 calls onLoadError and any other value calls
        // onLoadNormal, while other hosts ignore state changes.
        if (host instanceof JsBridgeHostImpl) {
            if (8 == state) {
                ((JsBridgeHostImpl) host).onLoadError();
            } else {
                host.onLoadNormal();
            }
        }
    }

    @Override
    public void onRequest(String url, Map<String, String> headers, boolean firstRequest) {
        host.onRequest(url, headers, firstRequest);
    }

    @Override
    public boolean shouldInterceptUrl(String url) {
        // Without a pageListener the URL is not intercepted.
        if (host.pageListener != null) {
            return host.pageListener.shouldOverrideUrlLoading(url);
        }
        return false;
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // On page start both hooks run back to back before the listener is told; finish, error and
        // SSL error events run only the before hook.
        beforePageEvent();
        afterPageEvent();
        if (host.pageListener != null) {
            host.pageListener.onPageStarted(url, favicon);
        }
    }

    @Override
    public void onPageFinished(String url) {
        beforePageEvent();
        if (host.pageListener != null) {
            host.pageListener.onPageFinished(url);
        }
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        beforePageEvent();
        if (host.pageListener != null) {
            host.pageListener.onReceivedError(errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedSslError(SslErrorHandler handler, SslError error) {
        beforePageEvent();
        if (host.pageListener != null) {
            host.pageListener.onReceivedSslError(handler, error);
        }
    }

    private void beforePageEvent() {
        // Both hooks do nothing unless the host is a JsBridgeHostImpl.
        if (host instanceof JsBridgeHostImpl) {
            ((JsBridgeHostImpl) host).onBeforePageEvent();
        }
    }

    private void afterPageEvent() {
        if (host instanceof JsBridgeHostImpl) {
            ((JsBridgeHostImpl) host).onAfterPageEvent();
        }
    }

    @Override
    public void onPageStateChanged(WebView webView, String url, boolean interceptSuccess) {
        // Reached only when the pageListener also implements PageStateListener.
        if (host.pageListener != null && host.pageListener instanceof PageStateListener) {
            ((PageStateListener) host.pageListener).onPageStateChanged(webView, url, interceptSuccess);
        }
    }
}
