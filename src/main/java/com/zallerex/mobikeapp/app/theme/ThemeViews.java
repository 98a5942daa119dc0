/*
 * Immutable holder that keeps three text views and a bottom sheet dialog together; each is set
 * once in the constructor and every field is final.
 */
package com.zallerex.mobikeapp.app.theme;

import android.widget.TextView;

public final class ThemeViews {
    private final TextView titleView,subtitleView,actionView;
    private final android.support.design.widget.BottomSheetDialog tabLayout;
    public ThemeViews(TextView titleView, TextView subtitleView, TextView actionView,
               android.support.design.widget.BottomSheetDialog tabLayout) {
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.actionView = actionView;
        this.tabLayout = tabLayout;
    }
}
