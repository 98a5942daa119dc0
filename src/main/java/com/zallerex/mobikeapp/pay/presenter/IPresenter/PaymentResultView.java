/*
 * Two payment steps: starting a payment, then submitting it with a notify URL, payment id and
 * method.
 */
package com.zallerex.mobikeapp.pay.presenter.IPresenter;

public interface PaymentResultView {
    void onPayStart();

    void onPaymentSubmit(String notifyUrl, String paymentId, String payMethod);
}
