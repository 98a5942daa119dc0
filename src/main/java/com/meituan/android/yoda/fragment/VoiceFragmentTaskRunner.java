/*
 * Runnable that calls runPostedAction on the VoiceFragment$3 it was built with, so that call can
 * be scheduled wherever a Runnable is taken.
 */
package com.meituan.android.yoda.fragment;

final class VoiceFragmentTaskRunner implements Runnable {
    private final VoiceFragment$3 voiceFragmentTask;

    private VoiceFragmentTaskRunner(VoiceFragment$3 voiceFragmentTask) {
        this.voiceFragmentTask = voiceFragmentTask;
    }

    /**
     * Each call builds a new runner. A null task fails only when run executes.
     */
    public static Runnable create(VoiceFragment$3 voiceFragmentTask) {
        return new VoiceFragmentTaskRunner(voiceFragmentTask);
    }

    @Override
    public void run() {
        voiceFragmentTask.runPostedAction();
    }
}
