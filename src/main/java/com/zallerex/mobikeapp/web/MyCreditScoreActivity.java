/*
 * Web activity that loads the credit-score page URL from H5UrlBuilder and reports a credit-score
 * page view to EventReporter each time it starts. It also keeps a lazily created cache from view
 * id to view.
 */
package com.zallerex.mobikeapp.web;

import android.content.Intent;
import android.view.View;

import com.zallerex.common.proto.FrontEnd;
import com.zallerex.mobikeapp.event.EventReporter;
import com.zallerex.mobikeapp.util.WebViewConfig;

import java.util.HashMap;

public final class MyCreditScoreActivity extends AndroidWebActivity {
    private HashMap cachedViews;

    @Override
    public void handleIntent(Intent intent) {
        // Super first fills the intent params; the URL is then replaced, and missing params leave
        // it unchanged.
        super.handleIntent(intent);
        WebViewConfig config = this.getIntentParams();
        if (config != null) {
            String url = H5UrlBuilder.instance.buildCreditScoreUrl();
            config.setUrl(url);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart fires again whenever the screen returns to the foreground, so each return is
        // tracked as another view.
        EventReporter.INSTANCE.trackPage(FrontEnd.PageName.CREDIT_SCORE_PAGE, null, null, null, null, null, null, null, null, null, null);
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
        // Looked-up views are cached by id; a null lookup is stored but still reads as a miss.
        if ((view = (View) this.cachedViews.get(id)) == null) {
            view = this.findViewById(id);
            this.cachedViews.put(id, view);
        }

        return (View) view;
    }
}
