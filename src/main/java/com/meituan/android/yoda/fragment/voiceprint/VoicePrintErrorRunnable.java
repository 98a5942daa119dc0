package com.meituan.android.yoda.fragment.voiceprint;

import com.meituan.android.yoda.retrofit.Error;

/**
 * Defers startNextAction with the captured error so that VoicePrintSubFragment2$4.onError can post
 * it with a delay.
 */
final class VoicePrintErrorRunnable implements Runnable {

    private final VoicePrintSubFragment2$4 listener;
    private final Error error;

    private VoicePrintErrorRunnable(VoicePrintSubFragment2$4 listener, Error error) {
        this.listener = listener;
        this.error = error;
    }

    public static Runnable create(VoicePrintSubFragment2$4 listener, Error error) {
        return new VoicePrintErrorRunnable(listener, error);
    }

    @Override
    public void run() {
        this.listener.startNextAction(error);
    }
}
