// Stand-in for WeChat's QR engine (a native library no registry serves): the same calls, with
// ZXing's QR reader doing the decoding in Java.
package com.tencent.qbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.detector.Detector;

import java.util.EnumMap;
import java.util.Map;

public class QbarNative {
    private final QRCodeReader reader = new QRCodeReader();
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private String lastText;
    private int hasQrcode;
    private float areaRatio;

    public int init(int mode, int searchMode, int level, String inputCharset, String outputCharset) {
        hints.put(DecodeHintType.CHARACTER_SET, outputCharset);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        return 0;
    }

    /** Reader type 2 is the QR reader, the one this engine has. */
    public int setReaders(int[] readers, int count) {
        for (int i = 0; i < count; i++) {
            if (readers[i] == 2) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * Copies the luminance of a crop of a YUV420 frame into out, turned by rotation (0 or 90
     * degrees clockwise) and, with flag 1, taking every second pixel; retSize gets the width and
     * height of the result. Returns 1, or 0 when the crop is outside the frame.
     */
    public static int gray_rotate_crop_sub(byte[] out, int[] retSize, byte[] yuv, int width, int height,
                                           int left, int top, int cropWidth, int cropHeight,
                                           int rotation, int flag) {
        if (left < 0 || top < 0 || cropWidth <= 0 || cropHeight <= 0
                || left + cropWidth > width || top + cropHeight > height) {
            return 0;
        }
        int step = flag == 1 ? 2 : 1;
        int w = cropWidth / step;
        int h = cropHeight / step;
        boolean turn = rotation == 90;
        int outWidth = turn ? h : w;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                byte v = yuv[(top + y * step) * width + left + x * step];
                if (turn) {
                    out[x * outWidth + (h - 1 - y)] = v;
                } else {
                    out[y * outWidth + x] = v;
                }
            }
        }
        retSize[0] = outWidth;
        retSize[1] = turn ? w : h;
        return 1;
    }

    /** Returns 1 when a code was read from the gray image, else 0. */
    public int scanImage(byte[] gray, int width, int height, int mode) {
        lastText = null;
        hasQrcode = 0;
        areaRatio = 0f;
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(gray, width, height, 0, 0, width, height, false)));
        try {
            Result result = reader.decode(bitmap, hints);
            lastText = result.getText();
            hasQrcode = 1;
            areaRatio = area(result.getResultPoints(), width, height);
            return 1;
        } catch (ChecksumException | FormatException e) {
            // a code is there but could not be read
            hasQrcode = 1;
            try {
                areaRatio = area(new Detector(bitmap.getBlackMatrix()).detect(hints).getPoints(), width, height);
            } catch (Exception ignored) {
                areaRatio = 0f;
            }
            return 0;
        } catch (NotFoundException e) {
            return 0;
        }
    }

    private static float area(ResultPoint[] points, int width, int height) {
        if (points == null || points.length == 0) {
            return 0f;
        }
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = 0f, maxY = 0f;
        for (ResultPoint p : points) {
            minX = Math.min(minX, p.getX());
            minY = Math.min(minY, p.getY());
            maxX = Math.max(maxX, p.getX());
            maxY = Math.max(maxY, p.getY());
        }
        return (maxX - minX) * (maxY - minY) / ((float) width * height);
    }

    /** Appends the type and text of the last code read; returns 1 when there is one, else 0. */
    public int GetOneResult(StringBuilder type, StringBuilder info) {
        if (lastText == null) {
            return 0;
        }
        type.append("QR_CODE");
        info.append(lastText);
        return 1;
    }

    public int CheckHasQrcode() {
        return hasQrcode;
    }

    public float GetQrcodeAreaRatio() {
        return areaRatio;
    }

    public int release() {
        lastText = null;
        return 0;
    }
}
