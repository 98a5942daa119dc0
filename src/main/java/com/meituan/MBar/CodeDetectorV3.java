/*
 * Runs a native detector over a camera frame to find a code region, then passes the returned bytes
 * to the native decoder in codeDecoder to read text. The loaded library must be set up through
 * initDetector before decode is used. Each call updates running averages of detect and decode
 * time, held in fields the class shares across calls.
 */
package com.meituan.MBar;

import android.text.TextUtils;

public class CodeDetectorV3 {
    String name = "MBarDetectorV3";

    float threshold = 0.4f;
    int qrWidth = 250;
    int inputSize = 192;
    int qrHeight = 250;
    float decodeTimeAvg = 0;
    float detectTimeAvg = 0;
    int decodeCount = 0;
    int detectCount = 0;

    public CodeDetectorV3() {
    }
    
    static {
        System.loadLibrary("MBarDetectorV3");
    }

    public int initDetector(String dictRoot, String netRoot) {
        return init(dictRoot, netRoot, threshold, inputSize);
    }    

    public String decode(int width, int height, byte[] bytes) {
        codeDecoder decoder = new codeDecoder();

        String result = "";
        // Scratch buffer that the native reader receives; nothing here reads it afterwards.
        int[] timeLog = new int[300];
        long t1 = System.currentTimeMillis();
        // The full frame width is passed as the row stride, with origin 0,0 and size width by
        // height, so the whole frame is searched. A null return means no region was found.
        byte[]  decoded = this.detect(width, height, width, 0, 0, width, height, bytes);
        System.currentTimeMillis();

        // These are read after detect, so the size handed to the reader comes from the native
        // state after this detect call.
        qrWidth = getQRWidth();
        qrHeight = getQRHeight();

        detectCount++;
        // Incremental mean: with an average of 10 after one call and a new 20 ms sample, this
        // gives (10*1+20)/2 = 15.
        detectTimeAvg = (detectTimeAvg * (detectCount -1) + (int)(System.currentTimeMillis() - t1))/ detectCount;
        if (decoded != null) {
            t1 = System.currentTimeMillis();
            result = decoder.MTQRcodeReader(qrWidth, qrHeight, decoded, timeLog);    
            // A non-empty result returns here, so the decode average below only counts attempts
            // that produced no text.
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
            decodeCount++;
            decodeTimeAvg = (decodeTimeAvg * (decodeCount -1) + (int)(System.currentTimeMillis() - t1))/ decodeCount;
        }
        return result; 
    }

    //JNI method
    public native int init(String dictRoot, String netRoot, float threshold, int inputSize);

    public native byte[] detect(int width, int height, int width2, int x, int y, int xSize, int ySize, byte[] bytes);

    public native int getQRWidth();

    public native int getQRHeight();
}
