/*
 * Callback that reports new page-load progress as an int.
 */
package com.zallerex.mobikeapp.web;

public interface ProgressCallback {
    public void onProgress(int newProgress);
}
