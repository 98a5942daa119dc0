/*
 * Click listener bound to one CompleteNameFragment. It forwards each click, with the clicked View,
 * to that fragment's onNextClicked.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class CompleteNameClickListener implements View.OnClickListener {
    private final CompleteNameFragment completeNameFragment;

    private CompleteNameClickListener(CompleteNameFragment completeNameFragment) {
        this.completeNameFragment = completeNameFragment;
    }

    /**
     * Returns a new listener on every call, each holding a reference to the given fragment.
     */
    public static View.OnClickListener create(CompleteNameFragment completeNameFragment) {
        return new CompleteNameClickListener(completeNameFragment);
    }

    @Override
    public void onClick(View view) {
        completeNameFragment.onNextClicked(view);
    }
}
