/*
 * Runnable that calls requestNameFocus on the CompleteNameFragment it was built with, so that
 * request can be scheduled wherever a Runnable is taken.
 */
package com.meituan.android.yoda.fragment;

final class CompleteNameTaskRunner implements Runnable {
    private final CompleteNameFragment completeNameFragment;

    private CompleteNameTaskRunner(CompleteNameFragment completeNameFragment) {
        this.completeNameFragment = completeNameFragment;
    }

    /**
     * Each call builds a new runner bound to the given fragment.
     */
    public static Runnable create(CompleteNameFragment completeNameFragment) {
        return new CompleteNameTaskRunner(completeNameFragment);
    }

    @Override
    public void run() {
        completeNameFragment.requestNameFocus();
    }
}
