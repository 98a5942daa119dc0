/*
 * Click listener bound to one CompletePhoneFragment. It forwards each click, with the clicked
 * View, to that fragment's onNextClicked.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class CompletePhoneClickListener implements View.OnClickListener {
    private final CompletePhoneFragment completePhoneFragment;

    private CompletePhoneClickListener(CompletePhoneFragment completePhoneFragment) {
        this.completePhoneFragment = completePhoneFragment;
    }

    /**
     * Returns a new listener on every call, each holding a reference to the given fragment.
     */
    public static View.OnClickListener create(CompletePhoneFragment completePhoneFragment) {
        return new CompletePhoneClickListener(completePhoneFragment);
    }

    @Override
    public void onClick(View view) {
        completePhoneFragment.onNextClicked(view);
    }
}
