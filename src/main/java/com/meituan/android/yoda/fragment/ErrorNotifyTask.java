/*
 * Packs a message and a retrofit Error together with a BaseFragment into a Runnable. When run, it
 * calls the fragment's notifyError with the values captured by create, so the error reaches the
 * fragment whenever the Runnable is executed.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.retrofit.Error;

final class ErrorNotifyTask implements Runnable {
    private final BaseFragment fragment;
    private final String message;
    private final Error error;

    private ErrorNotifyTask(final BaseFragment fragment,
                            final String message,
                            final Error error) {
        this.fragment = fragment;
        this.message = message;
        this.error = error;
    }

    public static Runnable create(final BaseFragment fragment,
                                  final String message,
                                  final Error error) {
        return new ErrorNotifyTask(fragment, message, error);
    }

    @Override
    public void run() {
        fragment.notifyError(message, error);
    }
}
