/*
 * Adapts CompletePhoneFragment to the EventListener interface. Each event's payload is treated as
 * a String and passed to fillMobileInput.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.interfaces.EventListener;

final class CompletePhoneStringListener implements EventListener {
    private final CompletePhoneFragment completePhoneFragment;

    private CompletePhoneStringListener(CompletePhoneFragment completePhoneFragment) {
        this.completePhoneFragment = completePhoneFragment;
    }

    public static EventListener create(CompletePhoneFragment completePhoneFragment) {
        return new CompletePhoneStringListener(completePhoneFragment);
    }

    @Override
    public void onEvent(Object obj) {
        // A payload that is not a String throws ClassCastException here. A null payload passes the
        // cast and reaches fillMobileInput as null.
        completePhoneFragment.fillMobileInput((String) obj);
    }
}
