/*
 * Web screen that opens a wallet page whose URL comes from the H5 URL builder. It reports a page
 * view on every start. After the first start it reloads the web content whenever the screen starts
 * again. It also keeps a per-id view cache that findViewById fills lazily.
 */
package com.zallerex.mobikeapp.ui.wallet;

import android.content.Intent;
import android.view.View;

import com.zallerex.common.proto.FrontEnd;
import com.zallerex.mobikeapp.bridge.PortalBridge;
import com.zallerex.mobikeapp.event.EventReporter;
import com.zallerex.mobikeapp.util.WebViewConfig;
import com.zallerex.mobikeapp.web.AndroidWebActivity;
import com.zallerex.mobikeapp.web.H5UrlBuilder;

import java.util.HashMap;

public final class MyRedPacketActivity extends AndroidWebActivity {
    private HashMap cachedViews;
    private boolean firstStart = true;

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // The intent params may be absent. In that case neither the URL nor the back-or-finish
        // flag is set, and whatever the super handler prepared stands.
        WebViewConfig config = getIntentParams();
        if (config != null) {
            config.setUrl(H5UrlBuilder.instance.buildPocketMineUrl());
        }
        WebViewConfig config2 = getIntentParams();
        if (config2 != null) {
            config2.setBackOrFinish(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The page view is reported on each start, the first one included, before the reload
        // decision.
        EventReporter.INSTANCE.trackPage(FrontEnd.PageName.MY_RED_PACKET, null, null, null, null, null, null, null, null, null, null);
        // Reload the page when returning to it, but not on the first start
        if (this.firstStart) {
            this.firstStart = false;
        } else {
            getWebView().reload();
        }
    }

    @Override
    protected PortalBridge createWormhole() {
        return super.createWormhole();
    }

    /**
     * Emptying the cache makes the next lookup read each view from the hierarchy again.
     */
    public void _$_clearFindViewByIdCache() {
        if (this.cachedViews != null) {
            this.cachedViews.clear();
        }
    }

    /**
     * Each id is looked up once and later calls return the cached view. An id that finds nothing
     * caches null, so findViewById runs again on the next call for it.
     */
    public View _$_findCachedViewById(int id) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }
        View view = (View) this.cachedViews.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.cachedViews.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
