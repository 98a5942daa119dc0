/*
 * Upload gate consulted by UploadCallback; isRetryAllowed returns true for every listener.
 */
package com.zallerex.mobikeapp.util;

public abstract class RetryPolicy {

    public static boolean isRetryAllowed(PictureUploader.UploadListener listener) {
        return true;
    }
}
