/*
 * Presenter that implements PaymentResultView around a PayView passed in at construction; both
 * payment steps and the static accessor are native.
 */
package com.zallerex.mobikeapp.pay.presenter;

import android.annotation.SuppressLint;

import com.zallerex.mobikeapp.pay.presenter.IPresenter.PayView;
import com.zallerex.mobikeapp.pay.presenter.IPresenter.PaymentResultView;

import mt.protect.Installer;

public class PaymentPresenter implements PaymentResultView {
    private PayView view;

    static {
        Installer.installClass(PaymentPresenter.class, 1614807044);
    }

    public PaymentPresenter(PayView view) {
        this.view = view;
    }

    /**
     * Static native method that returns a PayView for the given presenter.
     */
    static native PayView access$3400(PaymentPresenter presenter);

    /**
     * Suppressing CheckResult silences lint warnings about return values ignored inside this
     * method.
     */
    @SuppressLint({"CheckResult"})
    @Override
    public native void onPayStart();

    @Override
    public native void onPaymentSubmit(String notifyUrl, String paymentId, String payMethod);
}
