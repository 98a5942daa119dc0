/*
 * Runnable that calls adjustListHeight on the HistoryBoughtFragment captured by create; it carries
 * no arguments, so each run makes the same call.
 */
package com.meituan.android.yoda.fragment;

final class HistoryBoughtReloadTask implements Runnable {
    private final HistoryBoughtFragment fragment;

    private HistoryBoughtReloadTask(final HistoryBoughtFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(final HistoryBoughtFragment fragment) {
        return new HistoryBoughtReloadTask(fragment);
    }

    @Override
    public void run() {
        fragment.adjustListHeight();
    }
}
