/*
 * Maps integer payment-method ids to factories that build display items (label string, id, icon
 * resource), and hands out fixed selections of those items. A static SparseArray, filled once in
 * the static initializer, is the only shared state. Each lookup calls a factory, so every call
 * returns a new item and reads its label string at that moment. getAvailablePaymentMethods also
 * reads the user's country from UserPreferences.
 */
package com.zallerex.mobikeapp.util;

import android.util.SparseArray;

import com.zallerex.android.ResourcesKt;
import com.zallerex.mobikeapp.data.CountryEnum;
import com.zallerex.mobikeapp.data.PaymentMethodItem;
import com.zallerex.mobikeapp.model.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PaymentMethodRegistry {
    /**
     * Each entry is keyed by the same id that its factory passes into the item. Ids 6, 66 and 70
     * share one label and icon, and 68 reuses that label with another icon.
     */
    private static final SparseArray<PaymentMethodFactory> PAYMENT_METHODS = new SparseArray<>();

    static {
        PAYMENT_METHODS.put(2, () -> new PaymentMethodItem(
                ResourcesKt.getAppString(R.string.zallerex_wx_pay),
                2, R.drawable.ic_wechat_pay));

        PAYMENT_METHODS.put(1, () -> new PaymentMethodItem(
                ResourcesKt.getAppString(R.string.zallerex_ali_pay),
                1, R.drawable.ic_alipay));

        PAYMENT_METHODS.put(7, () -> new PaymentMethodItem(
                ResourcesKt.getAppString(R.string.zallerex_pay_redpacket_value),
                7, R.drawable.icon_redpakcet_enable));

        PAYMENT_METHODS.put(6, () -> new PaymentMethodItem(
                ResourcesKt.getAppString(R.string.zallerex_credit_debit_card),
                6, R.drawable.credit_card));

        PAYMENT_METHODS.put(5, () -> new PaymentMethodItem(
                ResourcesKt.getAppString(R.string.zallerex_label_adyen_ideal),
                5, R.drawable.ic_adyen_ideal));

        PAYMENT_METHODS.put(66, () -> new PaymentMethodItem(
                ResourcesKt.getAppString(R.string.zallerex_credit_debit_card),
                66, R.drawable.credit_card));

        PAYMENT_METHODS.put(70, () -> new PaymentMethodItem(
                ResourcesKt.getAppString(R.string.zallerex_credit_debit_card),
                70, R.drawable.credit_card));

        PAYMENT_METHODS.put(68, () -> new PaymentMethodItem(
                ResourcesKt.getAppString(R.string.zallerex_credit_debit_card),
                68, R.drawable.ic_juspay));

        // Id 65 gets no label and icon resource 0, so callers receive an item with no display text
        // or image.
        PAYMENT_METHODS.put(65, () -> new PaymentMethodItem(null, 65, 0));
    }

    /**
     * Builds a new item for the given id by calling its registered factory.
     */
    public static PaymentMethodItem getPaymentMethod(int paymentMethodId) {
        PaymentMethodFactory factory = PAYMENT_METHODS.get(paymentMethodId);
        return factory.create();
    }

    public static List<PaymentMethodItem> getSinglePaymentMethods() {
        // Returns a one-element immutable list holding a new item for id 2.
        PaymentMethodItem wechatPayment = PAYMENT_METHODS.get(2).create();
        return Collections.singletonList(wechatPayment);
    }

    public static List<PaymentMethodItem> getPrimaryPaymentMethods() {
        PaymentMethodItem wechatPayment = PAYMENT_METHODS.get(2).create();
        PaymentMethodItem alipayPayment = PAYMENT_METHODS.get(1).create();
        // The order is id 2, then id 1. Arrays.asList gives a fixed-size list, so callers cannot
        // add or remove entries.
        return Arrays.asList(wechatPayment, alipayPayment);
    }

    public static List<PaymentMethodItem> getAvailablePaymentMethods() {
        List<PaymentMethodItem> items = new ArrayList<>();
        items.add(PAYMENT_METHODS.get(6).create());
        // Id 6 always comes first. Id 5 is appended only when the country is Netherlands, giving
        // one or two items in a mutable list.
        if (UserPreferences.getInstance().getCountry() == CountryEnum.Netherlands) {
            items.add(PAYMENT_METHODS.get(5).create());
        }
        return items;
    }

    /**
     * Construction is deferred, so each item is built at lookup time rather than once at class
     * load.
     */
    public interface PaymentMethodFactory {
        PaymentMethodItem create();
    }
}
