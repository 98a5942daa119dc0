/*
 * Binds the native decoder library, which reads text from a region image and reports the format of
 * the code.
 */
package com.meituan.MBar;

public class codeDecoder {

    public String lastResult = "";

    static {
        System.loadLibrary("MBarDecoder");
    }

    public native String MTQRcodeReader(int w, int h, byte[] imgData, int[] timeLog);

    public native String getQRcodeFormat();
}
