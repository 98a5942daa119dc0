/*
 * Bundles one camera frame with its size, rotation, scan area and result callback for a decode
 * worker. Every field except result is public and final, so the worker reads them directly. The
 * data array is stored by reference, so its buffer must stay unchanged until the request is done.
 */
package com.zallerex.mobikeapp.scanner.decode.impl;

import android.graphics.Rect;

import com.zallerex.mobikeapp.scanner.decode.DecodeCallback;

/**
 * One camera frame handed to a decode worker, with the area to scan and the callback that gets the
 * outcome. The worker stores the decoded text in result before it reports success.
 */
public class DecodeRequest {
    public final byte[] data;
    public final int width;
    public final int height;
    /** For the QR engine: whether the frame is scanned for a QR code; for MBar: inverted decoding. */
    public final boolean isQRCode;
    /** The part of the frame to scan. */
    public final Rect rect;
    public final int rotation;
    public final DecodeCallback callback;
    /**
     * Null until a worker sets it; it is the only field that changes after construction.
     */
    public String result;

    public DecodeRequest(byte[] data, int width, int height, boolean isQRCode, Rect rect, int rotation,
                         DecodeCallback callback) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.isQRCode = isQRCode;
        this.rect = rect;
        this.rotation = rotation;
        this.callback = callback;
    }
}
