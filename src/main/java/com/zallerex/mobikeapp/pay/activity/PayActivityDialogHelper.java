/*
 * Abstract base activity offering showPayDialog, which takes a MoneySelectListener plus pay and
 * card ids. It also keeps a view cache map with lookup and clear methods. DialogCallback pairs
 * such a listener with a bottom sheet dialog.
 */
package com.zallerex.mobikeapp.pay.activity;

import android.view.View;

import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.pay.dialog.MoneySelectListener;

import java.util.HashMap;

import mt.protect.Installer;

/**
 * 可弹出支付选择弹窗的 Activity 基类
 */

public abstract class PayActivityDialogHelper extends ZallerexActivity {
    /**
     * Raw HashMap backing the cached view lookup.
     */
    private HashMap viewCache;

    static {
        Installer.installClass(PayActivityDialogHelper.class, -532676603);
    }

    public native View _$_findCachedViewById(int i);

    public native void _$_clearFindViewByIdCache();

    public final native void showPayDialog(MoneySelectListener moneySelectListener, int payId, int cardId);
}
