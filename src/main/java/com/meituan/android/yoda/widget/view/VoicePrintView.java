/*
 * A TextInputView subtype that adds nothing but its two constructors, each passing straight to the
 * parent, so all of its behaviour comes from TextInputView.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.android.yoda.util.VoiceRecorder;

import java.io.File;

/**
 * The voiceprint button: recording runs while it is held, its ring grows with the volume. A
 * recording shorter than a second is dropped as too short, one held past fifteen seconds as
 * timed out; otherwise the recording is saved as a WAV file and handed on.
 */
public class VoicePrintView extends View {

    /**
     * Both limits are compared with wall-clock milliseconds from System.currentTimeMillis;
     * MAX_RECORD_MS is also the delay of the posted timeout.
     */
    static final long MIN_RECORD_MS = 1000;
    static final long MAX_RECORD_MS = 15000;
    /** The volume (dB) at which the ring reaches the view's edge. */
    private static final double FULL_VOLUME = 90;

    public interface SaveListener {
        void onSaved(File file);
    }

    public interface IVoiceRecordListener {
        void transitionToRecording();

        void transitionToIdle();
    }

    public interface VoiceDataCallback {
        void onRecordTimeout();

        void onRecordTooShort();

        void onRecordFinished(File file);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IVoiceRecordListener recordListener;
    private VoiceDataCallback dataCallback;
    private VoiceRecorder recorder;
    private long startTime;
    private double volume;
    /**
     * A single Runnable instance, so finish can cancel exactly the callback that startRecording
     * posted.
     */
    private final Runnable timeout = this::onTimeout;

    public VoicePrintView(Context context) {
        this(context, null);
    }

    public VoicePrintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(0x66, 0x1E, 0x88, 0xE5));
    }

    public void setIVoiceRecordListener(IVoiceRecordListener listener) {
        this.recordListener = listener;
    }

    public void setVoiceDataCallback(VoiceDataCallback callback) {
        this.dataCallback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                // Consuming ACTION_DOWN is what lets the view receive the matching UP or CANCEL
                // later.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopRecording();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startRecording() {
        if (recorder != null) {
            return;
        }
        recorder = new VoiceRecorder(getContext());
        // post runs the update on the view's thread, so volume is written on the same thread where
        // onDraw reads it.
        recorder.setVolumeListener(value -> post(() -> {
            volume = value;
            invalidate();
        }));
        // Only the recorder's save listener reports a finished file; stopRecording itself never
        // calls onRecordFinished.
        recorder.setSaveListener(file -> post(() -> {
            if (dataCallback != null) {
                dataCallback.onRecordFinished(file);
            }
        }));
        recorder.start();
        // The start time is taken after recorder.start, so setup time does not count toward the
        // one-second minimum.
        startTime = System.currentTimeMillis();
        postDelayed(timeout, MAX_RECORD_MS);
        if (recordListener != null) {
            recordListener.transitionToRecording();
        }
    }

    private void stopRecording() {
        if (recorder == null) {
            return;
        }
        // For example, a release 800 ms after the press gives tooShort true, so the recording is
        // dropped and onRecordTooShort follows; at 1000 ms or more it is kept and no callback
        // fires here.
        boolean tooShort = System.currentTimeMillis() - startTime < MIN_RECORD_MS;
        finish(tooShort);
        if (tooShort && dataCallback != null) {
            dataCallback.onRecordTooShort();
        }
    }

    private void onTimeout() {
        if (recorder == null) {
            return;
        }
        // A timed-out recording is dropped like a short one; the user's later release then finds
        // recorder null and does nothing.
        finish(true);
        if (dataCallback != null) {
            dataCallback.onRecordTimeout();
        }
    }

    /** Stops the recording; a dropped one is not saved. */
    private void finish(boolean drop) {
        // Without this, a timeout left over from this recording could fire during the next one and
        // cut it short.
        removeCallbacks(timeout);
        recorder.stop(drop);
        // Clearing recorder returns the view to idle; stopRecording and onTimeout both check it
        // first, so finish runs at most once per recording.
        recorder = null;
        volume = 0;
        invalidate();
        if (recordListener != null) {
            recordListener.transitionToIdle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring's radius runs from half to all of max; e.g. a 200 by 100 view gives max 50, and
        // a volume of 45 gives level 0.5 and radius 37.5.
        float max = Math.min(getWidth(), getHeight()) / 2f;
        // NaN volume counts as silence, and values below 0 or above FULL_VOLUME are clamped, so
        // the ring never grows past the view's shorter edge.
        float level = (float) Math.max(0, Math.min(1, (Double.isNaN(volume) ? 0 : volume) / FULL_VOLUME));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * (0.5f + 0.5f * level), paint);
    }
}
