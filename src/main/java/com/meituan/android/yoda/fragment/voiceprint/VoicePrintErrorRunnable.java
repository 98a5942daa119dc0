package com.meituan.android.yoda.fragment.voiceprint;

import com.meituan.android.yoda.retrofit.Error;

/**
 * Defers startNextAction with the captured error so that VoicePrintVerifyCallback.onError can post
 * it with a delay.
 */
final class VoicePrintErrorRunnable implements Runnable {

    private final VoicePrintVerifyCallback listener;
    private final Error error;

    private VoicePrintErrorRunnable(VoicePrintVerifyCallback listener, Error error) {
        this.listener = listener;
        this.error = error;
    }

    public static Runnable create(VoicePrintVerifyCallback listener, Error error) {
        return new VoicePrintErrorRunnable(listener, error);
    }

    @Override
    public void run() {
        this.listener.startNextAction(error);
    }
}
