/*
 * Forwards camera frames to the process-wide MbarV3Worker. start() takes the shared worker and
 * marks the decoder running; stop() drops this decoder's reference and clears the flag. decode()
 * wraps each frame, together with the callback fixed at construction, into a DecodeRequest and
 * queues it on the worker.
 */
package com.zallerex.mobikeapp.scanner.decode.impl.mbarv3;

import android.graphics.Rect;

import com.zallerex.common.util.LogUtils;
import com.zallerex.mobikeapp.scanner.decode.DecodeCallback;
import com.zallerex.mobikeapp.scanner.decode.Decoder;
import com.zallerex.mobikeapp.scanner.decode.impl.DecodeRequest;

public class MbarV3Decoder implements Decoder {

    private boolean isRunning = false;
    private MbarV3Worker worker;
    private final DecodeCallback callback;

    public MbarV3Decoder(DecodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public synchronized void start() {
        LogUtils.logDebug("start: ");
        isRunning = true;
        worker = MbarV3Worker.getInstance();
    }

    @Override
    public synchronized void stop() {
        LogUtils.logDebug("stop: ");
        isRunning = false;
        worker = null;
    }

    /**
     * A null worker means not started or already stopped, so the frame is discarded and no
     * callback fires for it.
     */
    @Override
    public synchronized void decode(byte[] data, int width, int height, boolean isInvertDecode, int rotation, Rect rect) {
        if (worker != null) {
            worker.submit(new DecodeRequest(data, width, height, isInvertDecode, rect, rotation, callback));
        }
    }
}
