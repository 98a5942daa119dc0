/*
 * Adapts CompletePhoneFragment to the EventListener interface. Each event's payload is treated as
 * a Boolean and passed to setNextButtonEnabled.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.interfaces.EventListener;

final class CompletePhoneBooleanListener implements EventListener {
    private final CompletePhoneFragment completePhoneFragment;

    private CompletePhoneBooleanListener(CompletePhoneFragment completePhoneFragment) {
        this.completePhoneFragment = completePhoneFragment;
    }

    public static EventListener create(CompletePhoneFragment completePhoneFragment) {
        return new CompletePhoneBooleanListener(completePhoneFragment);
    }

    @Override
    public void onEvent(Object obj) {
        // A payload that is not a Boolean throws ClassCastException at this cast, before the
        // button state is touched.
        completePhoneFragment.setNextButtonEnabled((Boolean) obj);
    }
}
