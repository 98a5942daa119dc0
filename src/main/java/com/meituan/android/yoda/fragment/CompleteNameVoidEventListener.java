/*
 * EventCallback bound to one CompleteNameFragment. Each event calls the fragment's
 * clickNextButton, so an event acts like a press of the next button.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.interfaces.EventCallback;

final class CompleteNameVoidEventListener implements EventCallback {
    private final CompleteNameFragment completeNameFragment;

    private CompleteNameVoidEventListener(CompleteNameFragment completeNameFragment) {
        this.completeNameFragment = completeNameFragment;
    }

    /**
     * This callback needs a specific fragment, so a new one is built per call rather than shared.
     */
    public static EventCallback create(CompleteNameFragment completeNameFragment) {
        return new CompleteNameVoidEventListener(completeNameFragment);
    }

    @Override
    public void onEvent() {
        completeNameFragment.clickNextButton();
    }
}
