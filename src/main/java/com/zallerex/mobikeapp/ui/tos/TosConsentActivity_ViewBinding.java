/*
 * Binds a terms-of-service screen's views and click handlers. The constructor finds the web view,
 * the loading view and the network-unavailable view in the given root, then wires debounced taps
 * for retry, agree and disagree to the activity. unbind reverses all of this. The binding keeps
 * the three clicked views so unbind can detach their listeners, and unbind may run only once per
 * binding.
 */
package com.zallerex.mobikeapp.ui.tos;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.widget.LoadingPageView;
import com.zallerex.mobikeapp.widget.NetworkUnavailableView;

public class TosConsentActivity_ViewBinding implements Unbinder {
    private TosConsentActivity target;
    private View unavailableClickView;
    private View agreeView;
    private View disagreeView;

    /**
     * Each lookup fails with an error naming the field or method when the id is absent from the
     * layout, so a layout change surfaces here rather than as a later null.
     */
    public TosConsentActivity_ViewBinding(final TosConsentActivity tosConsentActivity, View view) {
        this.target = tosConsentActivity;
        tosConsentActivity.webview = Utils.findRequiredViewAsType(view, R.id.webview_terms, "field 'webview'", WebView.class);
        tosConsentActivity.loadingView = Utils.findRequiredViewAsType(view, R.id.loading_page_view, "field 'loadingView'", LoadingPageView.class);
        // The unavailable view is fetched once and serves as both a field and a click target, so
        // the same instance fills both roles.
        View unavailable = Utils.findRequiredView(view, R.id.network_unavailable_view, "method 'onClickUnavailable'");
        tosConsentActivity.unavailableView = Utils.castView(unavailable, R.id.network_unavailable_view, "field 'unavailableView'", NetworkUnavailableView.class);
        this.unavailableClickView = unavailable;
        // Debouncing drops a further tap that arrives before the current one has been handled.
        unavailable.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                tosConsentActivity.onClickUnavailable(view2);
            }
        });
        this.agreeView = Utils.findRequiredView(view, R.id.btn_agree_terms, "method 'onClickAgree'");
        this.agreeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                tosConsentActivity.onClickAgree();
            }
        });
        this.disagreeView = Utils.findRequiredView(view, R.id.btn_disagree_terms, "method 'onClickDisagree'");
        this.disagreeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                tosConsentActivity.onClickDisagree();
            }
        });
    }

    @Override
    public void unbind() {
        TosConsentActivity tosConsentActivity = this.target;
        // A second unbind finds target already null and throws, so each binding must be unbound
        // exactly once.
        if (tosConsentActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        tosConsentActivity.webview = null;
        tosConsentActivity.loadingView = null;
        tosConsentActivity.unavailableView = null;
        // Listeners are cleared before the references are dropped, so the views stop holding the
        // activity through their handlers.
        this.unavailableClickView.setOnClickListener(null);
        this.unavailableClickView = null;
        this.agreeView.setOnClickListener(null);
        this.agreeView = null;
        this.disagreeView.setOnClickListener(null);
        this.disagreeView = null;
    }
}
