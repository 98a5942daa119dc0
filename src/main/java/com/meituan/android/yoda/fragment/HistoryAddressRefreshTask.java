/*
 * Runnable that calls requestAddresses on the HistoryAddressFragment captured by create; it
 * carries no arguments, so each run makes the same call.
 */
package com.meituan.android.yoda.fragment;

final class HistoryAddressRefreshTask implements Runnable {
    private final HistoryAddressFragment fragment;

    private HistoryAddressRefreshTask(final HistoryAddressFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(final HistoryAddressFragment fragment) {
        return new HistoryAddressRefreshTask(fragment);
    }

    @Override
    public void run() {
        fragment.requestAddresses();
    }
}
