/*
 * Static, native entry points for account requests. Every method returns void, so its outcome
 * reaches the caller only through the AsyncHttpHandler or RestClientBase passed in. No state is
 * held in Java. The only Java code is the static initializer, which runs once when the class is
 * first initialized, so it has run before any of these methods can be called. Overloads of a and b
 * differ only in parameter types and order, so the exact argument sequence picks which native
 * method runs.
 */
package com.zallerex.mobikeapp.net.old_api;

import android.content.Context;

import com.zallerex.common.model.asynchttp.AsyncHttpHandler;
import com.zallerex.mobikeapp.net.network.restClient.RestClientBase;

import mt.protect.Installer;

/**
 * Callers compile with a deprecation warning for every use of this class.
 */
@Deprecated
public class LegacyAccountApi {
    static {
        // Runs during class initialization, which the first static call here triggers. If it
        // throws, the class fails to initialize, and every later call fails with
        // NoClassDefFoundError.
        Installer.installClass(LegacyAccountApi.class, -536870909);
    }

    /**
     * Same-named overloads are told apart only by parameter types and order. This one takes int,
     * int, long, int and then two Strings. The overload at the third position below moves a String
     * ahead of the third int.
     */
    public static native void a(int i, int i2, long j, int i3, String str, String str2, AsyncHttpHandler asyncHttpHandler);

    public static native void a(int i, int i2, long j, int i3, String str, String str2, String str3, AsyncHttpHandler asyncHttpHandler);

    public static native void a(int i, int i2, long j, String str, int i3, String str2, AsyncHttpHandler asyncHttpHandler);

    /**
     * Shares its exact parameter list (int, long, int, three Strings and a handler) with b,
     * submitReportD and deleteAccountRecord below, so only the method name selects which of them
     * runs.
     */
    public static native void a(int i, long j, int i2, String str, String str2, String str3, AsyncHttpHandler asyncHttpHandler);

    public static native void a(int i, long j, String str, int i2, AsyncHttpHandler asyncHttpHandler);

    public static native void a(long j, int i, AsyncHttpHandler asyncHttpHandler);

    public static native void a(Context context, long j, String str, int i, String str2, AsyncHttpHandler asyncHttpHandler);

    public static native void a(Context context, AsyncHttpHandler asyncHttpHandler);

    public static native void a(Context context, String str, AsyncHttpHandler asyncHttpHandler);

    public static native void a(Context context, boolean z, AsyncHttpHandler asyncHttpHandler);

    public static native void a(AsyncHttpHandler asyncHttpHandler);

    public static native void a(String str, int i, AsyncHttpHandler asyncHttpHandler);

    /**
     * Overload resolution uses the handler's static type: a RestClientBase argument selects these
     * forms rather than the AsyncHttpHandler ones with the same leading parameters.
     */
    public static native void a(String str, int i, RestClientBase restClientBase);

    public static native void a(String str, long j, RestClientBase restClientBase);

    public static native void a(String str, AsyncHttpHandler asyncHttpHandler);

    public static native void a(String str, RestClientBase restClientBase);

    public static native void a(String str, String str2, String str3, String str4, String str5, AsyncHttpHandler asyncHttpHandler);

    public static native void b(String str, AsyncHttpHandler asyncHttpHandler);

    /**
     * Like c through i, getUserInfo and the refresh methods, this takes no request data. Whatever
     * is sent is decided natively, and the handler is the only route for the reply.
     */
    public static native void b(AsyncHttpHandler asyncHttpHandler);

    public static native void b(int i, long j, int i2, String str, String str2, String str3, AsyncHttpHandler asyncHttpHandler);

    public static native void c(AsyncHttpHandler asyncHttpHandler);

    public static native void d(AsyncHttpHandler asyncHttpHandler);

    public static native void e(AsyncHttpHandler asyncHttpHandler);

    public static native void f(AsyncHttpHandler asyncHttpHandler);

    public static native void g(AsyncHttpHandler asyncHttpHandler);

    public static native void h(AsyncHttpHandler asyncHttpHandler);

    // PaymentMethodSelectActivity calls these two (card payment with and without the shortcut).
    public static native void submitReportD(int payType, long amount, int packageIndex, String userAgent, String data, String returnUrl, AsyncHttpHandler handler);

    /**
     * Has the same parameter list as submitReportD just above. The compiler cannot catch swapped
     * Strings, so arguments must follow the payType, amount, packageIndex, userAgent, data,
     * returnUrl order exactly.
     */
    public static native void deleteAccountRecord(int payType, long amount, int packageIndex, String userAgent, String data, String returnUrl, AsyncHttpHandler handler);

    public static native void i(AsyncHttpHandler asyncHttpHandler);

    // MainTabActivity calls this one (the signed-in user's account, after the trial ended).
    public static native void getUserInfo(AsyncHttpHandler handler);

    // CreditCardSelectActivity calls these two (removing an Adyen card, and a Stripe card).
    public static native void deleteAccountByKey(String ref, AsyncHttpHandler handler);

    /**
     * Takes the same String-plus-handler shape as deleteAccountByKey and b(String,
     * AsyncHttpHandler), so only the method called decides the request.
     */
    public static native void fetchAccountByKey(String ref, AsyncHttpHandler handler);

    // I18nMembershipSelectActivity calls this one (refreshing the account after a trial card).
    public static native void refreshAccountD(AsyncHttpHandler handler);

    // I18nMonthlyPassActivity calls this one (the riding-plan cards on offer).
    public static native void fetchRidingPlanCards(AsyncHttpHandler handler);

    // RidingPlanActivity calls this one (refreshing the account after the test-drive card).
    public static native void refreshAccount(AsyncHttpHandler handler);

    // TemporaryWebViewForMobileRefund calls this one (the deposit refund).
    public static native void refreshAccountF(AsyncHttpHandler handler);

}
