/*
 * Shows one web page in a WebView that is built in code rather than from a layout, with the
 * address taken from the fragment arguments. The WebView is made in onCreateView and destroyed in
 * onDestroyView, so each new view of the fragment gets a fresh one.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A plain page over the verification screen (e.g. the face page's help): the web page its
 * arguments name under "wenview_url", links opening in place.
 */
public class SimpleWebViewFragment extends Fragment {

    private WebView webView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.setWebViewClient(new WebViewClient());
        // With no arguments, or no string under the key, nothing is loaded and the WebView stays
        // blank.
        String url = getArguments() == null ? null : getArguments().getString("wenview_url");
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
