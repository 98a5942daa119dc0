/*
 * Runnable that calls adjustRecyclerHeight on the HistoryAddressFragment captured by create; it
 * carries no arguments, so each run makes the same call.
 */
package com.meituan.android.yoda.fragment;

final class HistoryAddressReloadTask implements Runnable {
    private final HistoryAddressFragment fragment;

    private HistoryAddressReloadTask(final HistoryAddressFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(final HistoryAddressFragment fragment) {
        return new HistoryAddressReloadTask(fragment);
    }

    @Override
    public void run() {
        fragment.adjustRecyclerHeight();
    }
}
