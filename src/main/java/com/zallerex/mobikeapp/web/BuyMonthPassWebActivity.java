/*
 * Web activity whose page URL is replaced with the one from H5UrlBuilder.buildMyWalletUrl. In
 * international regions without web month-pass support it hands off to the native
 * I18nMonthlyPassActivity instead. It also keeps a lazily built cache from view id to view.
 */
package com.zallerex.mobikeapp.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zallerex.mobikeapp.activity.pay.I18nMonthlyPassActivity;
import com.zallerex.mobikeapp.api.ApiManager;
import com.zallerex.mobikeapp.util.WebViewConfig;

import java.util.HashMap;

import zallerex.android.common.services.ServiceLocator;

public final class BuyMonthPassWebActivity extends AndroidWebActivity {
    private HashMap cachedViews;

    @Override
    public void handleIntent(Intent intent) {
        // Super runs first so the intent params exist before the URL is overwritten; with no
        // params nothing changes.
        super.handleIntent(intent);
        WebViewConfig config = this.getIntentParams();
        if (config != null) {
            config.setUrl(H5UrlBuilder.instance.buildMyWalletUrl());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The redirect runs after super.onCreate, so the web screen is already set up when it is
        // finished.
        if (ServiceLocator.Companion.getInstance().getRegionConfig().isInternational() && !ApiManager.getInstance().isWebMonthPassSupported()) {
            Intent intent = new Intent(this, I18nMonthlyPassActivity.class);
            this.startActivity(intent);
            this.finish();
        }

    }

    public void _$_clearFindViewByIdCache() {
        if (this.cachedViews != null) {
            this.cachedViews.clear();
        }

    }

    public View _$_findCachedViewById(int id) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }

        Object view;
        // A miss calls findViewById and stores the result; a null result is stored too but still
        // reads as a miss, so it is searched again next time.
        if ((view = (View) this.cachedViews.get(id)) == null) {
            view = this.findViewById(id);
            this.cachedViews.put(id, view);
        }

        return (View) view;
    }
}
