/*
 * Static entry points for payment network calls: requesting a payment, querying orders, payments
 * and balance, cancelling an order, and fetching Stripe state, Stripe key and pay configuration.
 * Every method is native. Seven of them report through an AsyncHttpHandler callback;
 * fetchStripePublicKey returns an RxJava Observable instead, and checkPayAvailable returns a
 * Boolean directly.
 */
package com.zallerex.mobikeapp.pay.net;

import android.content.Context;

import com.zallerex.common.model.asynchttp.AsyncHttpHandler;
import com.zallerex.mobikeapp.data.StripePublicKey;

import io.reactivex.Observable;

import mt.protect.Installer;

public class PayApi {
    // Registers the native implementations of this class's methods.
    static {
        Installer.installClass(PayApi.class, 1614807043);
    }

    /**
     * totalFee is a long here, while queryOrder takes its totalFee as an int.
     */
    public static native void requestPayment(Context context, int appId, int payType, long totalFee, int goodsCount, String goodsDetails, String currency, int payCoupon, String customerId, AsyncHttpHandler responseHandler);

    public static native void queryOrder(Context context, int totalFee, AsyncHttpHandler responseHandler);

    public static native void queryPaymentByNo(Context context, String paymentNo, AsyncHttpHandler responseHandler);

    /**
     * Takes a token string and no Context.
     */
    public static native void queryBalance(String token, AsyncHttpHandler responseHandler);

    public static native void cancelOrder(Context context, int orderId, AsyncHttpHandler responseHandler);

    public static native void fetchStripeState(AsyncHttpHandler responseHandler);

    public static native Observable<StripePublicKey> fetchStripePublicKey();

    public static native void fetchPayConfig(Context context, AsyncHttpHandler responseHandler);

    public static native Boolean checkPayAvailable();
}
