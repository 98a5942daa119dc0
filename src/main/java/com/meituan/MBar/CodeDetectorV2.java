/*
 * Finds a code region in an RGBA frame through native routines from the MBarDetectorV2 library,
 * then passes the returned bytes and the natively reported width and height to codeDecoder to get
 * text. initialize hands the native side the model and parameter paths along with the threshold
 * 0.4 and target size 160. scanImage runs detection and then decoding, and keeps the frame result
 * in lastResult.
 */
package com.meituan.MBar;

import android.text.TextUtils;

public class CodeDetectorV2 {

    String detectorName = "MBarDetectorV2";
    float threshold = 0.4f;
    int targetSize = 160;
    float offsetX = 0;
    float offsetY = 0;
    int lastWidth = 0;
    int lastHeight = 0;
    FrameResult lastResult;

    boolean initialized = false;

    public  int initialize(String modelPath, String paramPath){
        return init(modelPath, paramPath, threshold, targetSize);
    }

    public  FrameResult detectFrame(int w, int h, byte[] rgba){
        FrameResult  result = new FrameResult();
        // Passes w as the stride and the whole frame as the region (left 0, top 0, w by h); width
        // and height are read back from native code only after detect returns.
        result.data = detect(w, h, w, 0, 0, w, h, rgba);
        result.width = getQRWidth();
        result.height = getQRHeight();
        return result;
    }

    public String decode(FrameResult frameResult){
        // A 300-int array handed to the reader; nothing here reads it afterwards.
        int[] configure = new int[300];
        String result = "";
        codeDecoder reader = new codeDecoder();
        // When detection yields no data, the empty string is returned without decoding.
        if (frameResult.data != null){
            result =  reader.MTQRcodeReader(frameResult.width, frameResult.height, frameResult.data, configure);
            if (!TextUtils.isEmpty(result)){
                return result;
            }
        }
        return result;
    }

    public  String scanImage(int w, int h, byte[] rgba){
        lastResult = detectFrame(w, h, rgba);
        if (lastResult != null)
            return decode(lastResult);
        else
            return "";
    }

    public native int init(String modelPath, String paramPath, float threshold, int targetSize);

    public native byte[] detect(int w, int h, int stride, int left, int top, int width, int height, byte[] rgba);

    public native int getQRWidth();

    public native int getQRHeight();

    static {
        // Runs once when the class is initialized, so the library is loaded before any native
        // method is called.
        System.loadLibrary("MBarDetectorV2");
    }
}
