/*
 * Runnable that, when run, passes the text captured at creation to
 * ConfirmListFragment.onItemSelected, so the selection can be delivered later.
 */
package com.meituan.android.yoda.fragment;

final class ConfirmListSelectTaskRunner implements Runnable {
    private final ConfirmListFragment confirmListFragment;

    /**
     * Fixed at construction, so every run of this runner reports the same string. A different
     * selection needs a new runner from create.
     */
    private final String text;

    private ConfirmListSelectTaskRunner(ConfirmListFragment confirmListFragment, String text) {
        this.confirmListFragment = confirmListFragment;
        this.text = text;
    }

    public static Runnable create(ConfirmListFragment confirmListFragment, String text) {
        return new ConfirmListSelectTaskRunner(confirmListFragment, text);
    }

    @Override
    public void run() {
        confirmListFragment.onItemSelected(text);
    }
}
