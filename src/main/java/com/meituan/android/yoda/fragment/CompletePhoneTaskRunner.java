/*
 * Runnable that calls requestMobileFocus on the CompletePhoneFragment it was built with, so that
 * request can be scheduled wherever a Runnable is taken.
 */
package com.meituan.android.yoda.fragment;

final class CompletePhoneTaskRunner implements Runnable {
    private final CompletePhoneFragment completePhoneFragment;

    private CompletePhoneTaskRunner(CompletePhoneFragment completePhoneFragment) {
        this.completePhoneFragment = completePhoneFragment;
    }

    /**
     * Each call builds a new runner bound to the given fragment.
     */
    public static Runnable create(CompletePhoneFragment completePhoneFragment) {
        return new CompletePhoneTaskRunner(completePhoneFragment);
    }

    @Override
    public void run() {
        completePhoneFragment.requestMobileFocus();
    }
}
