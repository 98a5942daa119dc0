/*
 * EventCallback bound to one CompletePhoneFragment. Each event calls the fragment's
 * clickNextButton, so an event acts like a press of the next button.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.interfaces.EventCallback;

final class CompletePhoneVoidEventListener implements EventCallback {
    private final CompletePhoneFragment completePhoneFragment;

    private CompletePhoneVoidEventListener(CompletePhoneFragment completePhoneFragment) {
        this.completePhoneFragment = completePhoneFragment;
    }

    /**
     * This callback needs a specific fragment, so a new one is built per call rather than shared.
     */
    public static EventCallback create(CompletePhoneFragment completePhoneFragment) {
        return new CompletePhoneVoidEventListener(completePhoneFragment);
    }

    @Override
    public void onEvent() {
        completePhoneFragment.clickNextButton();
    }
}
