/*
 * Pay-result state shared across the app: a static instance field, a static list of pending (int,
 * String) result pairs created empty when the class loads, and one PayCallback field. Every method
 * is native, including adding results, setting or reading the callback, and reset.
 */
package com.zallerex.mobikeapp.pay;

import android.support.v4.util.Pair;

import com.zallerex.mobikeapp.pay.callback.PayCallback;

import java.util.ArrayList;
import java.util.List;

import mt.protect.Installer;

/**
 * 支付结果管理器
 * - 捕获到支付结果
 * - 监听并处理支付结果(匹配Callback)
 */
public class PayManager {
    private static PayManager instance;
    /**
     * Static, so pending results are shared by all instances instead of being kept per object.
     */
    private static List<Pair<Integer, String>> pendingResults;

    private PayCallback callback;

    static {
        Installer.installClass(PayManager.class, 1077936128);
        pendingResults = new ArrayList<>();
    }

    public static native PayManager getInstance();

    public native void addResult(Pair<Integer, String> result);

    /**
     * 注册统一支付结果处理的回调
     */
    public native void setCallback(PayCallback callback);
    public native PayCallback getCallback();

    public native void reset();

}
