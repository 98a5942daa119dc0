/*
 * Reports the two outcomes of one upload: a URL on success or an exception on failure.
 */
package com.meituan.android.common.fileuploader;

import java.net.URL;

/**
 * Told how an upload ended: the URL the file can be fetched from, or why it failed.
 */
public interface PickupUploadCallback {
    void onSuccess(URL url);

    void onFailed(Exception e);
}
