/*
 * Adapts CompleteIDCardFragment to the EventListener interface. Each event's payload is treated as
 * a String and passed to the fragment's fillInput.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.interfaces.EventListener;

final class CompleteIDCardStringListener implements EventListener {
    private final CompleteIDCardFragment completeIDCardFragment;

    private CompleteIDCardStringListener(CompleteIDCardFragment completeIDCardFragment) {
        this.completeIDCardFragment = completeIDCardFragment;
    }

    public static EventListener create(CompleteIDCardFragment completeIDCardFragment) {
        return new CompleteIDCardStringListener(completeIDCardFragment);
    }

    @Override
    public void onEvent(Object obj) {
        // A payload that is not a String throws ClassCastException here. A null payload passes the
        // cast and reaches fillInput as null.
        completeIDCardFragment.fillInput((String) obj);
    }
}
