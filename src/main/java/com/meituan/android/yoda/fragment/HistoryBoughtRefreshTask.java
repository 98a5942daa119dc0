/*
 * Runnable that calls requestHistory on the HistoryBoughtFragment captured by create; it carries
 * no arguments, so each run makes the same call.
 */
package com.meituan.android.yoda.fragment;

final class HistoryBoughtRefreshTask implements Runnable {
    private final HistoryBoughtFragment fragment;

    private HistoryBoughtRefreshTask(final HistoryBoughtFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(final HistoryBoughtFragment fragment) {
        return new HistoryBoughtRefreshTask(fragment);
    }

    @Override
    public void run() {
        fragment.requestHistory();
    }
}
