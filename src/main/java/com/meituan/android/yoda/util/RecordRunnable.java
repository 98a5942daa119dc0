/*
 * Adapts VoiceRecorder.readAudio to a Runnable; start submits it to the recorder's executor, where
 * it occupies that thread until recording stops.
 */
package com.meituan.android.yoda.util;

final class RecordRunnable implements Runnable {

    private final VoiceRecorder recorder;

    private RecordRunnable(VoiceRecorder recorder) {
        this.recorder = recorder;
    }

    /**
     * 返回一个 {@link Runnable} 的实例，该实例运行时读取录音数据
     */
    public static Runnable create(VoiceRecorder recorder) {
        return new RecordRunnable(recorder);
    }

    @Override
    public void run() {
        recorder.readAudio();
    }
}
