/*
 * Adapts the generic EventListener to HistoryBoughtFragment: onEvent casts the value to a raw
 * ArrayList and passes it to onHistoryLoaded. A null value passes the cast as null; any value that
 * is not an ArrayList throws ClassCastException.
 */
package com.meituan.android.yoda.fragment;

import java.util.ArrayList;

final class HistoryBoughtResultListener implements com.meituan.android.yoda.interfaces.EventListener {
    private final HistoryBoughtFragment fragment;

    private HistoryBoughtResultListener(final HistoryBoughtFragment fragment) {
        this.fragment = fragment;
    }

    public static com.meituan.android.yoda.interfaces.EventListener create(final HistoryBoughtFragment fragment) {
        return new HistoryBoughtResultListener(fragment);
    }

    @Override
    public void onEvent(final Object value) {
        fragment.onHistoryLoaded((ArrayList) value);
    }
}
