/*
 * Runnable that calls focusInput on the CompleteBirthdayFragment$2 it was built with, so that call
 * can be scheduled wherever a Runnable is taken.
 */
package com.meituan.android.yoda.fragment;

final class CompleteBirthdayTaskRunner implements Runnable {
    private final CompleteBirthdayFragment$2 completeBirthdayTask;

    private CompleteBirthdayTaskRunner(CompleteBirthdayFragment$2 completeBirthdayTask) {
        this.completeBirthdayTask = completeBirthdayTask;
    }

    /**
     * Nothing is checked here, so a null task fails only when run executes.
     */
    public static Runnable create(CompleteBirthdayFragment$2 completeBirthdayTask) {
        return new CompleteBirthdayTaskRunner(completeBirthdayTask);
    }

    @Override
    public void run() {
        completeBirthdayTask.focusInput();
    }
}
