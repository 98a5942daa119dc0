/*
 * Click listener bound to one CompleteBirthdayFragment. It forwards each click, along with the
 * clicked View, to that fragment's onClearClick.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class CompleteBirthdayFirstClickListener implements View.OnClickListener {
    private final CompleteBirthdayFragment completeBirthdayFragment;

    private CompleteBirthdayFirstClickListener(CompleteBirthdayFragment completeBirthdayFragment) {
        this.completeBirthdayFragment = completeBirthdayFragment;
    }

    /**
     * Returns a new listener on every call. The listener holds a reference to the fragment, so it
     * should only be attached to views owned by that fragment.
     */
    public static View.OnClickListener create(CompleteBirthdayFragment completeBirthdayFragment) {
        return new CompleteBirthdayFirstClickListener(completeBirthdayFragment);
    }

    @Override
    public void onClick(View view) {
        completeBirthdayFragment.onClearClick(view);
    }
}
