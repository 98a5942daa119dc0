/*
 * Adapts CompleteNameFragment to the EventListener interface. Each event's payload is treated as a
 * String and passed to fillNameInput.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.interfaces.EventListener;

final class CompleteNameStringListener implements EventListener {
    private final CompleteNameFragment completeNameFragment;

    private CompleteNameStringListener(CompleteNameFragment completeNameFragment) {
        this.completeNameFragment = completeNameFragment;
    }

    public static EventListener create(CompleteNameFragment completeNameFragment) {
        return new CompleteNameStringListener(completeNameFragment);
    }

    @Override
    public void onEvent(Object obj) {
        // A payload that is not a String throws ClassCastException here. A null payload passes the
        // cast and reaches fillNameInput as null.
        completeNameFragment.fillNameInput((String) obj);
    }
}
