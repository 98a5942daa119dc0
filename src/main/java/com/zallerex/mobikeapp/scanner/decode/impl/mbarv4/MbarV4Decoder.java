/*
 * Forwards camera frames to the process-wide MbarV4Worker. start() obtains the shared worker and
 * sets the running flag; stop() releases this decoder's reference and clears the flag. decode()
 * pairs each frame with the callback given at construction in a DecodeRequest and submits it to
 * the worker.
 */
package com.zallerex.mobikeapp.scanner.decode.impl.mbarv4;

import android.graphics.Rect;

import com.zallerex.common.util.LogUtils;
import com.zallerex.mobikeapp.scanner.decode.DecodeCallback;
import com.zallerex.mobikeapp.scanner.decode.Decoder;
import com.zallerex.mobikeapp.scanner.decode.impl.DecodeRequest;

public class MbarV4Decoder implements Decoder {

    private boolean isRunning = false;
    private MbarV4Worker worker;
    private final DecodeCallback callback;

    public MbarV4Decoder(DecodeCallback callback) {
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
        worker = MbarV4Worker.getInstance();
    }

    @Override
    public synchronized void stop() {
        LogUtils.logDebug("stop: ");
        isRunning = false;
        worker = null;
    }

    /**
     * With no worker, meaning before start or after stop, the frame is dropped silently and no
     * callback is made.
     */
    @Override
    public synchronized void decode(byte[] data, int width, int height, boolean isInvertDecode, int rotation, Rect rect) {
        if (worker != null) {
            worker.submit(new DecodeRequest(data, width, height, isInvertDecode, rect, rotation, callback));
        }
    }
}
