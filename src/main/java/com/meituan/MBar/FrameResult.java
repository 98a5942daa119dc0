package com.meituan.MBar;

/**
 * A code found in a camera frame: the code's pixels as the detector cut them out, and their size.
 */
public class FrameResult {
    public byte[] data;
    public int width;
    public int height;
}
