/*
 * Adapts CompleteBankCardFragment to the EventListener interface. Each event's payload is treated
 * as a String and passed to the fragment's fillInput.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.interfaces.EventListener;

final class CompleteBankCardStringListener implements EventListener {
    private final CompleteBankCardFragment completeBankCardFragment;

    private CompleteBankCardStringListener(CompleteBankCardFragment completeBankCardFragment) {
        this.completeBankCardFragment = completeBankCardFragment;
    }

    public static EventListener create(CompleteBankCardFragment completeBankCardFragment) {
        return new CompleteBankCardStringListener(completeBankCardFragment);
    }

    @Override
    public void onEvent(Object obj) {
        // A payload that is not a String throws ClassCastException here. A null payload passes the
        // cast and reaches fillInput as null.
        completeBankCardFragment.fillInput((String) obj);
    }
}
