/*
 * Adapts the generic EventListener to HistoryAddressFragment: onEvent casts the value to a raw
 * ArrayList and passes it to onAddressesLoaded. A null value passes the cast as null; any value
 * that is not an ArrayList throws ClassCastException.
 */
package com.meituan.android.yoda.fragment;

import java.util.ArrayList;

final class HistoryAddressResultListener implements com.meituan.android.yoda.interfaces.EventListener {
    private final HistoryAddressFragment fragment;

    private HistoryAddressResultListener(final HistoryAddressFragment fragment) {
        this.fragment = fragment;
    }

    public static com.meituan.android.yoda.interfaces.EventListener create(final HistoryAddressFragment fragment) {
        return new HistoryAddressResultListener(fragment);
    }

    @Override
    public void onEvent(final Object value) {
        fragment.onAddressesLoaded((ArrayList) value);
    }
}
