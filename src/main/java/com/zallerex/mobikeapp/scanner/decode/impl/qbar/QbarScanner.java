/*
 * Connects the Decoder interface to the shared decode daemon. start fetches the daemon singleton
 * and stop drops it. decode wraps each frame and the stored callback in a DecodeRequest only while
 * a daemon is held, so frames sent before start or after stop are ignored. The methods are
 * synchronized so that decode cannot run in the middle of stop.
 */
package com.zallerex.mobikeapp.scanner.decode.impl.qbar;

import android.graphics.Rect;

import com.zallerex.common.util.LogUtils;
import com.zallerex.mobikeapp.scanner.decode.Decoder;
import com.zallerex.mobikeapp.scanner.decode.DecodeCallback;
import com.zallerex.mobikeapp.scanner.decode.impl.DecodeRequest;

public class QbarScanner implements Decoder {
    private final DecodeCallback resultCallback;
    private QbarDecodeDaemon daemon;
    private boolean running = false;
    public QbarScanner(DecodeCallback callback) {
        this.resultCallback = callback;
    }
    @Override
    public boolean isRunning() {
        return running;
    }
    @Override
    public synchronized void start() {
        LogUtils.logDebug("start: ");
        running = true;
        daemon = QbarDecodeDaemon.getInstance();
    }
    @Override
    public synchronized void stop() {
        LogUtils.logDebug("stop: ");
        running = false;
        daemon = null;
    }
    @Override
    public synchronized void decode(byte[] data, int width, int height, boolean isQRCode, int rotation, Rect area) {
        if (daemon != null) {
            // Arguments are passed to DecodeRequest with the area before the rotation, unlike this
            // method's parameter order.
            daemon.decode(new DecodeRequest(data, width, height, isQRCode, area, rotation, resultCallback));
        }
    }
}
