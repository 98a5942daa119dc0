/*
 * The holder forwards its lifecycle calls here. onCreate takes the page address from the
 * arguments, the subclass that create returns builds the WebView, and onDestroy tears down the
 * handlers and the WebView. Lifecycle steps become named events for the listeners whose event name
 * matches, and the page's postMessage takes the same path. Every added handler gets activity
 * results, permission results and destroy; a handler subscribed under an action also gets that
 * action's published events. Activity access goes through the ActivityHost and falls back to the
 * bare context.
 */
package com.sankuai.meituan.android.knb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dianping.titans.js.EventJsHost;
import com.dianping.titans.js.JsMessageHost;
import com.dianping.titans.js.PageConfig;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.ui.TitleBarController;
import com.dianping.titans.ui.TitleBarHelper;
import com.sankuai.meituan.android.knb.listener.DialogListener;
import com.sankuai.meituan.android.knb.listener.FileListener;
import com.sankuai.meituan.android.knb.listener.HostListener;
import com.sankuai.meituan.android.knb.listener.LifecycleListener;
import com.sankuai.meituan.android.knb.listener.PageListener;
import com.sankuai.meituan.android.knb.listener.ResourceListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A web page with a JS bridge, as its holder drives it: the container's lifecycle, the page's
 * WebView and title bar, the listeners the host sets and the JS handlers the page's calls made.
 */
public abstract class JsBridgeHost implements EventJsHost, JsMessageHost {

    /** Request code of the file chooser, as WebChromeClientImpl starts it. */
    static final int REQUEST_FILE_CHOOSER = 3;
    /** Request code of the storage permission the file chooser asks for. */
    static final int REQUEST_STORAGE_PERMISSION = 200;

    public String bizId;
    /**
     * Name of the argument onCreate reads the page address from; when it is empty, onCreate leaves
     * url alone.
     */
    public String urlKey = "url";
    public String title;
    public boolean enableRefresh = true;
    public boolean enableFirst;
    public boolean enableSecond;
    /**
     * When true, a title bar placed by setTitleBar is added hidden (GONE).
     */
    public boolean uiHidden;
    public WebView webView;
    /**
     * The title bar view that setTitleBar last placed at the top of the root; it is kept so a
     * later bar can replace it.
     */
    public View customView;

    public HostListener eventListener;
    public PageListener pageListener;
    public FileListener fileChooserHandler;
    protected DialogListener dialogListener;
    protected ResourceListener resourceListener;
    /**
     * Copy-on-write, so a listener can add or remove listeners while dispatchEvent iterates,
     * without a ConcurrentModificationException.
     */
    protected final List<LifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<>();

    /**
     * Fixed at construction; getContext prefers the host's activity over it.
     */
    protected final Context context;
    protected ActivityHost activityHost;
    protected Bundle arguments;
    protected String url;
    protected boolean flag;
    protected TitleBarController titleBar;
    protected TitleBarHelper titleBarHelper;
    protected final PageConfig pageConfig = new PageConfig();
    /**
     * Last result a started page handed back. It stays until a new non-empty resultData replaces
     * it, and becomes null when that text is not valid JSON.
     */
    protected JSONObject resultJson;

    /**
     * The pending file chooser answer and its params. Both are set only between the chooser
     * request and its answer, and both are cleared once the callback is answered, because the
     * WebView takes one answer per request.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private WebChromeClient.FileChooserParams fileChooserParams;
    /**
     * Every added handler, in order; each one gets activity results, permission results and
     * destroy.
     */
    private final List<JsHandler> jsHandlers = new ArrayList<>();
    /**
     * One handler per action; a second subscribe for the same action replaces the first.
     */
    private final Map<String, JsHandler> subscriptions = new HashMap<>();

    protected JsBridgeHost(Context context) {
        this.context = context;
        // Only an activity context gets a default host. Otherwise activityHost stays null until
        // setActivityHost, and getActivity answers null.
        if (context instanceof Activity) {
            activityHost = new WeakActivityHost((Activity) context);
        }
    }

    public static JsBridgeHost create(Context context, int pageType) {
        // pageType is handed to the implementation unchanged.
        return new JsBridgeHostImpl(context, pageType);
    }

    // ---- lifecycle, as the holder hands it on ----

    /**
     * Keeps the page's arguments; the page's address is the argument named urlKey.
     */
    public void onCreate(Bundle bundle) {
        arguments = bundle;
        // The bundle is kept even when null. If the bundle lacks the key, getString answers null
        // and url becomes null.
        if (bundle != null && !TextUtils.isEmpty(urlKey)) {
            url = bundle.getString(urlKey);
        }
    }

    /**
     * Builds the WebView and what it reports to.
     */
    public abstract void initialize();

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    public void saveState(Bundle bundle) {
        // Does nothing before the WebView exists or after onDestroy has nulled it.
        if (bundle != null && webView != null) {
            webView.saveState(bundle);
        }
    }

    public void restoreState(Bundle bundle) {
        if (bundle != null && webView != null) {
            webView.restoreState(bundle);
        }
    }

    public void onStart() {
        dispatchEvent("start", new JSONObject());
    }

    public void onResume() {
        // The WebView resumes before listeners hear resume; onPause pauses it in the same order.
        if (webView != null) {
            webView.onResume();
        }
        dispatchEvent("resume", new JSONObject());
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        dispatchEvent("pause", new JSONObject());
    }

    public void onStop() {
        dispatchEvent("stop", new JSONObject());
    }

    public void onDestroy() {
        // Listeners hear destroy first, while the WebView still exists. Handlers are then
        // destroyed and both collections cleared, so no later call reaches them.
        dispatchEvent("destroy", new JSONObject());
        for (JsHandler handler : jsHandlers) {
            handler.onDestroy();
        }
        jsHandlers.clear();
        subscriptions.clear();
        if (webView != null) {
            webView.destroy();
            // Nulling the field makes later calls such as loadJs, getUrl and the lifecycle methods
            // skip the destroyed view.
            webView = null;
        }
    }

    /**
     * Answers the file chooser, keeps the result the opened page handed back (extra "resultData",
     * JSON) for getResult, and hands the result on to the page's handlers.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chooser's answer is consumed here and never reaches the handlers. parseResult gives
        // null on a cancel, which tells the page that nothing was picked.
        if (requestCode == REQUEST_FILE_CHOOSER && filePathCallback != null) {
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
            fileChooserParams = null;
            return;
        }
        // A result without resultData leaves the previous resultJson in place.
        if (data != null) {
            String result = data.getStringExtra("resultData");
            if (!TextUtils.isEmpty(result)) {
                try {
                    resultJson = new JSONObject(result);
                } catch (JSONException e) {
                    resultJson = null;
                }
            }
        }
        // Iterates over a copy, so a handler that adds another during the callback does not
        // disturb the loop.
        for (JsHandler handler : new ArrayList<>(jsHandlers)) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back pressed: the page goes back in its history, or the container closes.
     */
    public void onRecycle() {
        // For example, after the page has followed two links, back twice walks its history and a
        // third back finishes the container.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_PERMISSION && filePathCallback != null) {
            // An empty grant array, which Android sends when the request is interrupted, counts as
            // denied.
            boolean granted = grantResults != null && grantResults.length > 0
                    && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED;
            if (granted && fileChooserParams != null) {
                // Granted: the chooser starts now with the saved params, and the callback stays
                // pending until onActivityResult answers it.
                startActivityForResult(Intent.createChooser(fileChooserParams.createIntent(),
                        getContext().getString(R.string.image_show_choose)), REQUEST_FILE_CHOOSER);
            } else {
                // Denied: the page is answered with nothing picked and the pending state is
                // dropped.
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
                fileChooserParams = null;
            }
            return;
        }
        // Only BaseJsHandler instances receive permission results; other handlers are skipped.
        for (JsHandler handler : new ArrayList<>(jsHandlers)) {
            if (handler instanceof BaseJsHandler) {
                ((BaseJsHandler) handler).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Hands a named event to the lifecycle listeners that listen for that name.
     */
    protected void dispatchEvent(String name, JSONObject data) {
        for (LifecycleListener l : lifecycleListeners) {
            // name must be non-null, because equals is called on it; a listener whose event name
            // is null never matches.
            if (name.equals(l.getEventName())) {
                l.onEvent(data);
            }
        }
    }

    /**
     * A message the page's script posts (postMessage) goes to the listeners of its type.
     */
    @Override
    public void postMessage(String type, JSONObject data) {
        if (!TextUtils.isEmpty(type)) {
            // An empty type is dropped, and null data becomes an empty object, so listeners always
            // get an object.
            dispatchEvent(type, data != null ? data : new JSONObject());
        }
    }

    /**
     * An event for the page goes to the handler the page subscribed to it with.
     */
    @Override
    public void publishEvent(String action, JSONObject data) {
        JsHandler handler = subscriptions.get(action);
        // Nothing happens when no handler subscribed to the action or when it is not a
        // BaseJsHandler.
        if (handler instanceof BaseJsHandler) {
            ((BaseJsHandler) handler).jsCallback(data);
        }
    }

    // ---- what the host sets ----

    public void setHostListener(HostListener listener) {
        this.eventListener = listener;
    }

    public void setDialogListener(DialogListener listener) {
        this.dialogListener = listener;
    }

    public void setPageListener(PageListener listener) {
        this.pageListener = listener;
    }

    public void setResourceListener(ResourceListener listener) {
        this.resourceListener = listener;
    }

    public void addLifecycleListener(LifecycleListener listener) {
        // Duplicates are ignored, so a listener hears each event once.
        if (listener != null && !lifecycleListeners.contains(listener)) {
            lifecycleListeners.add(listener);
        }
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        lifecycleListeners.remove(listener);
    }

    public void setFileListener(FileListener listener) {
        this.fileChooserHandler = listener;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setActivityHost(ActivityHost host) {
        this.activityHost = host;
    }

    public void setTitleBarHelper(TitleBarHelper helper) {
        this.titleBarHelper = helper;
        // The bar is built at once from the current context; a null helper leaves the old bar in
        // place.
        if (helper != null) {
            titleBar = helper.createTitleBar(getContext());
        }
    }

    /**
     * Called when the page opens a file chooser; onActivityResult or onRequestPermissionsResult
     * answers it later.
     */
    void setFilePathCallback(ValueCallback<Uri[]> callback) {
        this.filePathCallback = callback;
    }

    void setFileChooserParams(WebChromeClient.FileChooserParams params) {
        this.fileChooserParams = params;
    }

    public void addJsHandler(JsHandler handler) {
        // Null is skipped, but the same handler added twice is kept twice and gets every callback
        // twice.
        if (handler != null) {
            jsHandlers.add(handler);
        }
    }

    // ---- the page ----

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        // The address is kept even before the WebView exists, so getUrl reports it until a page
        // has loaded.
        this.url = url;
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public void evaluateJs(String js) {
        loadJs(js);
    }

    public void openUri(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is always added, so the view can be opened from any context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void onUrlChanged(String url) {
        // Only the stored address changes; nothing is loaded.
        this.url = url;
    }

    public void onTitleChanged(String title) {
        setTitle(title);
    }

    public void onSubtitleChanged(String subtitle) {
        TitleBarController bar = getTitleBar();
        if (bar != null && !TextUtils.isEmpty(subtitle)) {
            // For example, title "Shop" with subtitle "Menu" shows "Shop - Menu", and with no
            // title just "Menu". Only the bar changes, not the title field, and an empty subtitle
            // leaves the bar as it is.
            bar.setWebTitle(TextUtils.isEmpty(title) ? subtitle : title + " - " + subtitle);
        }
    }

    public abstract void onLoadNormal();

    public abstract void onRequest(String url, Map<String, String> headers, boolean firstRequest);

    /**
     * Console messages are not consumed: the default handling runs.
     */
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }

    public void startActivity(Intent intent) {
        // Prefers the host's activity. Without one, a context that is not an activity needs
        // NEW_TASK to start a page.
        if (activityHost != null && activityHost.getActivity() != null) {
            activityHost.startActivity(intent);
        } else if (context != null) {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        // Without a host there is no activity to receive the result, so nothing starts.
        if (activityHost != null) {
            activityHost.startActivityForResult(intent, requestCode);
        }
    }

    // ---- JsHost ----

    @Override
    public Context getContext() {
        Activity activity = getActivity();
        // Falls back to the constructor's context when no activity is available.
        return activity != null ? activity : context;
    }

    @Override
    public Activity getActivity() {
        return activityHost != null ? activityHost.getActivity() : null;
    }

    @Override
    public boolean isActivityAlive() {
        Activity activity = getActivity();
        // Alive means present, not finishing and not destroyed.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    @Override
    public String getUrl() {
        // The WebView's live address wins, so redirects show; until the view has one, the last
        // stored url is returned.
        if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
            return webView.getUrl();
        }
        return url;
    }

    @Override
    public void loadJs(String js) {
        if (webView != null && !TextUtils.isEmpty(js)) {
            // evaluateJavascript takes bare script, so a "javascript:" prefix is cut off:
            // "javascript:foo()" runs as "foo()". The script's result is ignored.
            webView.evaluateJavascript(js.startsWith("javascript:") ? js.substring("javascript:".length()) : js, null);
        }
    }

    @Override
    public TitleBarController getTitleBar() {
        return titleBar;
    }

    /**
     * A bar set once the page's view exists takes the old bar's place at the top of it.
     */
    @Override
    public void setTitleBar(TitleBarController titleBar) {
        this.titleBar = titleBar;
        // The WebView's parent is taken as the content and its parent as the root. The bar is
        // placed only when that chain exists and the bar is a View; otherwise it is just stored.
        View content = webView == null ? null : (View) webView.getParent();
        if (titleBar instanceof View && content != null && content.getParent() instanceof ViewGroup) {
            ViewGroup root = (ViewGroup) content.getParent();
            if (customView != null && customView.getParent() == root) {
                // The previous bar is removed only if it still sits in this root, so bars do not
                // pile up.
                root.removeView(customView);
            }
            customView = (View) titleBar;
            customView.setVisibility(uiHidden ? View.GONE : View.VISIBLE);
            // Index 0 puts the bar above the content, at full width and only as tall as it needs.
            root.addView(customView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public PageConfig getPageConfig() {
        return pageConfig;
    }

    @Override
    public void setTitle(String title) {
        // The title is kept even with no bar, so onSubtitleChanged can combine with it later.
        this.title = title;
        if (titleBar != null) {
            titleBar.setWebTitle(title);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        if (webView != null) {
            webView.setBackgroundColor(color);
        }
    }

    @Override
    public JSONObject getResultJson() {
        return resultJson;
    }

    @Override
    public void finish() {
        if (activityHost != null) {
            activityHost.finish();
        }
    }

    @Override
    public void subscribe(String action, JsHandler handler) {
        // An empty action or a null handler is ignored.
        if (!TextUtils.isEmpty(action) && handler != null) {
            subscriptions.put(action, handler);
        }
    }

    @Override
    public void unsubscribe(String action) {
        subscriptions.remove(action);
    }
}
