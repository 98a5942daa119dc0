package com.zallerex.mobikeapp.ui.ext;

import android.widget.TextView;

/**
 * Holds a title, subtitle and action text view together with the bottom sheet dialog that shows them.
 */
public final class ViewBundle {

    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView actionView;
    private final android.support.design.widget.BottomSheetDialog dialog;

    public ViewBundle(TextView titleView, TextView subtitleView, TextView actionView, android.support.design.widget.BottomSheetDialog dialog) {
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.actionView = actionView;
        this.dialog = dialog;
    }
}
