/*
 * Adapts VoiceRecorder.exportWav to a Runnable; stop submits it, unless cancelled, to the same
 * executor so it runs after the read loop ends.
 */
package com.meituan.android.yoda.util;

final class SaveWavRunnable implements Runnable {
    private final VoiceRecorder recorder;

    private SaveWavRunnable(VoiceRecorder recorder) {
        this.recorder = recorder;
    }

    /**
     * 返回一个 {@link Runnable} 的实例，该实例运行时导出 WAV 文件
     */
    public static Runnable create(VoiceRecorder recorder) {
        return new SaveWavRunnable(recorder);
    }

    @Override
    public void run() {
        recorder.exportWav();
    }
}
