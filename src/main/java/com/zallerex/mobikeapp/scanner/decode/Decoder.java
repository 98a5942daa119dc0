/*
 * Contract for a frame decoder: start it, feed camera frames with crop rectangle and rotation,
 * query its state, stop it.
 */
package com.zallerex.mobikeapp.scanner.decode;

import android.graphics.Rect;

public interface Decoder {

    void decode(byte[] data, int width, int height, boolean isInvertDecode, int rotation, Rect rect);

    boolean isRunning();

    void start();

    void stop();
}
