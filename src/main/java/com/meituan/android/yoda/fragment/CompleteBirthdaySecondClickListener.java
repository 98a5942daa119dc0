/*
 * Click listener bound to one CompleteBirthdayFragment. It forwards each click, along with the
 * clicked View, to that fragment's onNextClick.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class CompleteBirthdaySecondClickListener implements View.OnClickListener {
    private final CompleteBirthdayFragment completeBirthdayFragment;

    private CompleteBirthdaySecondClickListener(CompleteBirthdayFragment completeBirthdayFragment) {
        this.completeBirthdayFragment = completeBirthdayFragment;
    }

    /**
     * Returns a new listener on every call. The listener holds a reference to the fragment, so it
     * should only be attached to views owned by that fragment.
     */
    public static View.OnClickListener create(CompleteBirthdayFragment completeBirthdayFragment) {
        return new CompleteBirthdaySecondClickListener(completeBirthdayFragment);
    }

    @Override
    public void onClick(View view) {
        completeBirthdayFragment.onNextClick(view);
    }
}
