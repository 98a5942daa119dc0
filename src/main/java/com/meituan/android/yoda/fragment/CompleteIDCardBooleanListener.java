/*
 * Adapts CompleteIDCardFragment to the EventListener interface. Each event's payload is treated as
 * a Boolean and passed to the fragment's onInputComplete.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.interfaces.EventListener;

final class CompleteIDCardBooleanListener implements EventListener {
    private final CompleteIDCardFragment completeIDCardFragment;

    private CompleteIDCardBooleanListener(CompleteIDCardFragment completeIDCardFragment) {
        this.completeIDCardFragment = completeIDCardFragment;
    }

    public static EventListener create(CompleteIDCardFragment completeIDCardFragment) {
        return new CompleteIDCardBooleanListener(completeIDCardFragment);
    }

    @Override
    public void onEvent(Object obj) {
        // A payload that is not a Boolean throws ClassCastException at this cast.
        completeIDCardFragment.onInputComplete((Boolean) obj);
    }
}
