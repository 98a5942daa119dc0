package com.dianping.titans.js;

import android.app.Activity;
import android.content.Context;

import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.ui.TitleBarController;

import org.json.JSONObject;

/**
 * The page a JS handler serves: its context and activity, its title bar, and the way back into its
 * script.
 */
public interface JsHost {

    Context getContext();

    Activity getActivity();

    boolean isActivityAlive();

    String getUrl();

    /**
     * Runs a script in the page.
     */
    void loadJs(String js);

    TitleBarController getTitleBar();

    void setTitleBar(TitleBarController titleBar);

    /**
     * What the host set for its page's title bar.
     */
    PageConfig getPageConfig();

    void setTitle(String title);

    void setBackgroundColor(int color);

    /**
     * What the page opened by this one handed back, or null.
     */
    JSONObject getResultJson();

    void finish();

    /**
     * Sends the page's events named action to handler, until unsubscribed.
     */
    void subscribe(String action, JsHandler handler);

    void unsubscribe(String action);
}
