/*
 * Facade that owns one JsBridgeHost page and forwards host lifecycle, state and listener calls to
 * it. The page is built lazily by create (or the deprecated onCreate), which copies this holder's
 * configuration into it and creates the two inner bridges. Until then most calls are silently
 * dropped and getters return null. WebViewHelper and UiBridge are inner classes that read the
 * holder's page field at call time, giving callers narrow access to the WebView, the title bar and
 * the custom view. setPreload has effect only before create.
 */
package com.sankuai.meituan.android.knb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dianping.titans.ui.TitleBarController;
import com.dianping.titans.ui.TitleBarHelper;
import com.sankuai.meituan.android.knb.listener.DialogListener;
import com.sankuai.meituan.android.knb.listener.FileListener;
import com.sankuai.meituan.android.knb.listener.HostListener;
import com.sankuai.meituan.android.knb.listener.LifecycleListener;
import com.sankuai.meituan.android.knb.listener.PageListener;
import com.sankuai.meituan.android.knb.listener.ResourceListener;

/**
 * JS Bridge Services
 */
public final class KnbPageHolder {

    private String bizId;

    private HostListener listener;

    private JsBridgeHost page;

    private boolean enableRefresh = true;

    private boolean deferred = false;

    /**
     * Default key name, copied into the page as its urlKey.
     */
    private String urlKey = "url";

    /**
     * Passed to JsBridgeHost.create to choose the kind of page; it is 0 when the no-argument
     * constructor is used.
     */
    private int pageType;

    private UiBridge uiBridge;

    private WebViewHelper webBridge;

    KnbPageHolder() {
        pageType = 0;
    }

    KnbPageHolder(int pageType) {
        this.pageType = pageType;
    }

    /**
     * Idempotent: once a page exists, later calls do nothing, so a preloaded holder keeps its
     * page. A pending KnbManager initializer is run with this context and then unset before the
     * page is built. bizId, urlKey and the host listener are set before onCreate so that creation
     * sees them, and enableRefresh is copied after initialize.
     */
    private void initPage(Context context, Bundle bundle) {
        if (page != null) {
            return;
        }
        KnbInitializer init = KnbManager.getService();
        if (init != null) {
            init.init(context);
            KnbManager.setService(null);
        }
        page = ensurePage(context);
        page.bizId = bizId;
        page.urlKey = urlKey;
        page.setHostListener(this.listener);
        page.onCreate(bundle);
        page.initialize();
        page.enableRefresh = enableRefresh;
        // The bridges exist only from this point, so getWebBridge and getUiBridge return null
        // before create.
        webBridge = new WebViewHelper();
        uiBridge = new UiBridge();
    }

    @Deprecated
    public void onCreate(Activity activity, Bundle bundle) {
        initPage(activity, bundle);
    }

    public void create(Context context, Bundle bundle) {
        initPage(context, bundle);
    }

    /**
     * Returns null when create has not run yet.
     */
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return page != null ? page.onCreateView(inflater, container) : null;
    }

    public void saveState(Bundle bundle) {
        if (page != null) {
            page.saveState(bundle);
        }
    }

    public void restoreState(Bundle bundle) {
        if (page != null) {
            page.restoreState(bundle);
        }
    }

    public void onStart() {
        if (page != null) {
            page.onStart();
        }
    }

    public void onResume() {
        if (page != null) {
            page.onResume();
        }
    }

    public void onPause() {
        if (page != null) {
            page.onPause();
        }
    }

    public void onStop() {
        if (page != null) {
            page.onStop();
        }
    }

    public void onDestroy() {
        if (page != null) {
            page.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRecycle() {
        if (page != null) {
            page.onRecycle();
        }
    }

    /**
     * 权限请求回调
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (page != null) {
            page.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void setDialogListener(DialogListener listener) {
        page.setDialogListener(listener);
    }

    public void setPageListener(PageListener listener) {
        if (page != null) {
            page.setPageListener(listener);
        }
    }

    public void setResourceListener(ResourceListener listener) {
        if (page != null) {
            page.setResourceListener(listener);
        }
    }

    public void addLifecycleListener(LifecycleListener listener) {
        if (page != null) {
            page.addLifecycleListener(listener);
        }
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        if (page != null) {
            page.removeLifecycleListener(listener);
        }
    }

    public void setFileListener(FileListener listener) {
        if (page != null) {
            page.setFileListener(listener);
        }
    }

    public TitleBarController getTitleBar() {
        return page == null ? null : page.getTitleBar();
    }

    public UiBridge getUiBridge() {
        return uiBridge;
    }

    public WebViewHelper getWebBridge() {
        return webBridge;
    }

    /**
     * Creates the page only if none exists; this is the only place in the class that calls
     * JsBridgeHost.create.
     */
    private JsBridgeHost ensurePage(Context context) {
        if (page == null) {
            page = JsBridgeHost.create(context, pageType);
        }

        return page;
    }

    public void setFlag(boolean flag) {
        if (page != null) {
            page.setFlag(flag);
        }
    }

    /**
     * The activity is wrapped in a WeakActivityHost before it is handed to the page; the call is
     * ignored before create.
     */
    public void setActivity(Activity activity) {
        if (page != null) {
            page.setActivityHost(new WeakActivityHost(activity));
        }
    }

    /**
     * The preload flag can change only while no page exists: after create this returns false and
     * leaves the flag as it was, and otherwise it stores the value and returns true.
     */
    public boolean setPreload(boolean val) {
        if (page != null) {
            return false;
        }

        this.deferred = val;
        return true;
    }

    public void setEnableFirst(boolean val) {
        if (this.page != null) {
            page.enableFirst = val;
        }
    }

    public void setEnableSecond(boolean val) {
        if (this.page != null) {
            page.enableSecond = val;
        }
    }

    public WebView getWebView() {
        return page != null ? page.getWebView() : null;
    }

    /**
     * As an inner class it reads the outer holder's page on each call, so it acts on the current
     * page.
     */
    public class WebViewHelper {

        public void loadUrl(String url) {
            if (page != null) {
                page.loadUrl(url);
            }
        }

        public void evaluateJs(String jsString) {
            // Only non-empty strings that start with the javascript: scheme are passed on; for
            // example "javascript:foo()" runs and "foo()" is dropped.
            if (page != null && !TextUtils.isEmpty(jsString) && jsString.startsWith("javascript:")) {
                page.evaluateJs(jsString);
            }
        }

        public String getCurrentUrl() {
            if (page.webView != null) {
                return page.webView.getUrl();
            }
            // Falls back to an empty string when the page has no WebView.
            return "";
        }

        void setWebViewClient(WebViewClient client) {
            if (page.webView != null) {
                page.webView.setWebViewClient(client);
            }
        }

        void setDownloadListener(DownloadListener listener) {
            if (page.webView != null) {
                page.webView.setDownloadListener(listener);
            }
        }

        void setWebChromeClient(WebChromeClient client) {
            if (page.webView != null) {
                page.webView.setWebChromeClient(client);
            }
        }

        WebSettings getSettings() {
            if (page.webView != null) {
                return page.webView.getSettings();
            }
            return null;
        }

        float getScale() {
            if (page.webView != null) {
                return page.webView.getScale();
            }
            // Reports 1, meaning no zoom, when there is no WebView.
            return 1f;
        }

        void setHorizontalScrollEnabled(boolean enabled) {
            if (page.webView != null) {
                page.webView.setHorizontalScrollBarEnabled(enabled);
            }
        }

        void setVerticalScrollEnabled(boolean enabled) {
            if (page.webView != null) {
                page.webView.setVerticalScrollBarEnabled(enabled);
            }
        }

    }

    /**
     * Switches the page's own UI: the uiHidden flag, the title bar's left item and the custom
     * view.
     */
    public class UiBridge {

        public void hideUi() {
            // The flag is set first, so the page records the hidden state even when it has no
            // title bar or custom view; a view's visibility is changed only when it differs.
            page.uiHidden = true;

            TitleBarController titleBar = page.getTitleBar();
            if (titleBar != null) {
                titleBar.setLeftVisible(false);
            }

            final View customUi = page.customView;
            if (customUi != null && customUi.getVisibility() != View.GONE) {
                customUi.setVisibility(View.GONE);
            }
        }

        public void showUi() {
            page.uiHidden = false;

            TitleBarController titleBar = page.getTitleBar();
            if (titleBar != null) {
                titleBar.setLeftVisible(true);
            }

            final View customUi = page.customView;
            if (customUi != null && customUi.getVisibility() != View.VISIBLE) {
                customUi.setVisibility(View.VISIBLE);
            }
        }

        public void setTitle(String title) {
            // Stores the title on the page only; nothing here refreshes the title bar.
            page.title = title;
        }

        public void setTitleBar(TitleBarHelper helper) {
            page.setTitleBarHelper(helper);
        }
    }
}
