// Stand-in for the Alipay SDK's payment task: no payment can be made here, so every order is answered as not paid.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Pays an order string through Alipay. Here Alipay can't be had: each order is answered with
 * status 6001 (not paid, the user left the payment), in the SDK's result format.
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Blocks until the payment ends, like the SDK; showLoading asks the SDK to show its loading
     * view. An empty order is rejected with status 4001 (bad order data).
     */
    public synchronized String pay(String orderInfo, boolean showLoading) {
        if (orderInfo == null || orderInfo.isEmpty()) {
            return "resultStatus={4001};memo={order data is empty};result={}";
        }
        // Returns at once without a loading view, unlike the SDK; showLoading is ignored.
        return "resultStatus={6001};memo={payment not made};result={}";
    }
}
