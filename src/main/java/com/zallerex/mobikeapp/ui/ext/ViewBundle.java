package com.zallerex.mobikeapp.ui.ext;

import android.widget.TextView;

/**
 * Holds a title, subtitle, action text view and a tab layout together.
 */
public final class ViewBundle {

    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView actionView;
    private final android.support.design.widget.a tabLayout;

    public ViewBundle(TextView titleView, TextView subtitleView, TextView actionView, android.support.design.widget.a tabLayout) {
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.actionView = actionView;
        this.tabLayout = tabLayout;
    }
}
