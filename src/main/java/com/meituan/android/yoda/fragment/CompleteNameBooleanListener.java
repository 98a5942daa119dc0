/*
 * Adapts CompleteNameFragment to the EventListener interface. Each event's payload is treated as a
 * Boolean and passed to setNextButtonEnabled.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.interfaces.EventListener;

final class CompleteNameBooleanListener implements EventListener {
    private final CompleteNameFragment completeNameFragment;

    private CompleteNameBooleanListener(CompleteNameFragment completeNameFragment) {
        this.completeNameFragment = completeNameFragment;
    }

    public static EventListener create(CompleteNameFragment completeNameFragment) {
        return new CompleteNameBooleanListener(completeNameFragment);
    }

    @Override
    public void onEvent(Object obj) {
        // A payload that is not a Boolean throws ClassCastException at this cast, before the
        // button state is touched.
        completeNameFragment.setNextButtonEnabled((Boolean) obj);
    }
}
