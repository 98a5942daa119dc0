/*
 * Screen for closing password-free auto-pay. Its lifecycle methods from onCreate through onDestroy
 * are native, as are the confirm and cancel click handlers, view and data setup, and finish. The
 * HTTP handler class in this package takes it as owner.
 */
package com.zallerex.mobikeapp.pay.activity;

import android.os.Bundle;
import android.view.View;

import com.zallerex.mobikeapp.app.ZallerexActivity;

import kotlin.Unit;

import mt.protect.Installer;

/**
 * 关闭免密代扣弹窗
 */
public class AutoPayCloseActivity extends ZallerexActivity {
    /**
     * A millisecond-style long timestamp field; it is read and written by native lifecycle
     * methods.
     */
    private long startTime;

    static {
        Installer.installClass(AutoPayCloseActivity.class, -1069547515);
    }

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    @Override
    protected native void onDestroy();

    @Override
    protected native void onPause();

    @Override
    protected native void onResume();

    @Override
    protected native void onRestart();

    /**
     * Confirm and cancel are separate handlers; submitText returns kotlin.Unit so it can be used as a
     * Kotlin callback.
     */
    final native void onConfirmClick(View view);

    final native Unit submitText();

    final native void onCancelClick(View view);

    private native void initViews();

    private native void initData();

    /**
     * Overridden, so any exit path through finish passes through this native code.
     */
    @Override
    public native void finish();
}
