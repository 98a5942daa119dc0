/*
 * Finds a code region with a native detector identified by a handle, then reads it with the native
 * decoder in codeDecoder. initDetector must run first: it stores the handle and allocates the
 * 8-float resultBuf that detect fills. decode then reads the region size from that buffer and
 * keeps running averages of detect and decode time.
 */
package com.meituan.MBar;

import android.text.TextUtils;

public class CodeDetectorV4 {
    String name = "MBarDetectorV4";
    int inputSize = 192;
    int decodeCount = 0;
    int detectCount = 0;
    int mode = 1;
    float decodeTimeAvg = 0;
    float detectTimeAvg = 0;
    float threshold = 0.4f;
    byte[] result;
    float resultBuf[];
    long handle = 0;

    public CodeDetectorV4() {
    }

    static {
        System.loadLibrary("MBarDetectorV4");
    }

    public int initDetector(String ssdpath) {
        // The handle returned by the native init is kept and passed to every later detect call.
        handle = init(ssdpath, threshold, inputSize, mode);
        resultBuf = new float[8];
        return (int)handle;
    }

    public String decode(int width, int height, byte[] bytes) {
        codeDecoder decoder = new codeDecoder();
        long t1 = System.currentTimeMillis();
        // detect writes into resultBuf; calling decode before initDetector leaves resultBuf null
        // and fails at the reads below.
        result = this.detect(handle, width, height, width, 0, 0, width, height, bytes, resultBuf);
        System.currentTimeMillis();

        // Slots 5 and 6 of the detect output give the region width and height passed to the
        // reader.
        int xqrWidth = (int)resultBuf[5];
        int yqrHeight = (int)resultBuf[6];
        int[] timeLog = new int[300];
 
        detectCount++;
        detectTimeAvg = (detectTimeAvg * (detectCount -1) + (int)(System.currentTimeMillis() - t1))/ detectCount;

        if (result != null) {
            t1 = System.currentTimeMillis();
            String result_str = decoder.MTQRcodeReader(xqrWidth, yqrHeight, result, timeLog);
            // Counted for every attempt that reached the reader, whether or not text came back.
            decodeCount++;
            decodeTimeAvg = (decodeTimeAvg * (decodeCount -1) + (int)(System.currentTimeMillis() - t1))/ decodeCount;
            decoder.getQRcodeFormat();

            if (!TextUtils.isEmpty(result_str)) {
                return result_str;
            }
        }
        // The empty string covers both no detected region and unreadable content.
        return "";
    }

    //JNI method
    public native long init(String path, float th, int inputSize, int mode);

    public native  byte[] detect(long handle, int w, int h,int jpgstride, int x, int y, int xSize, int ySize, byte[] bytes, float[] resultBuf);
}
