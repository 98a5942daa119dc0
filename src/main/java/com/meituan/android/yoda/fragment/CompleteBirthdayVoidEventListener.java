/*
 * EventCallback bound to one CompleteBirthdayFragment. Each event makes the fragment drop focus
 * through its clearFocus method.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.interfaces.EventCallback;

final class CompleteBirthdayVoidEventListener implements EventCallback {
    private final CompleteBirthdayFragment completeBirthdayFragment;

    private CompleteBirthdayVoidEventListener(CompleteBirthdayFragment completeBirthdayFragment) {
        this.completeBirthdayFragment = completeBirthdayFragment;
    }

    /**
     * This callback needs a specific fragment instance, so a new one is built per call instead of
     * being shared like the static-only callbacks.
     */
    public static EventCallback create(CompleteBirthdayFragment completeBirthdayFragment) {
        return new CompleteBirthdayVoidEventListener(completeBirthdayFragment);
    }

    @Override
    public void onEvent() {
        completeBirthdayFragment.clearFocus();
    }
}
