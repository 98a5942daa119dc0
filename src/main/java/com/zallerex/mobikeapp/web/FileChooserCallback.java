/*
 * Hook for a web page's file picker: several files via a Uri array, or one file with an accept
 * type.
 */
package com.zallerex.mobikeapp.web;

import android.net.Uri;
import android.webkit.ValueCallback;

public interface FileChooserCallback {
    void onChooseFiles(ValueCallback<Uri[]> uploadMessage, String capture);
    void onChooseFile(ValueCallback<Uri> uploadMessage, String acceptType, String capture);
}
