/*
 * Handles the result of a photo-pick activity and turns it into conversion parameters for
 * PhotoConvertTask, which fills the shared PhotoChooseResult and reports it through the same
 * callback. Gallery picks arrive as a "SELECTED_PHOTOS" path list in the intent. When that list is
 * absent, the pre-created camera file is used instead. A cancel, an empty pick or a missing camera
 * file sets errorMsg on the result and reports it at once through successCallback, with no
 * conversion.
 */
package com.dianping.titansadapter.js;

import android.app.Activity;
import android.content.Intent;

import com.dianping.titans.js.JsHandler;
import com.dianping.titansmodel.PhotoChooseResult;
import com.dianping.titansmodel.apimodel.ChooseParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

class ChooseResultHandler implements JsHandler.OnActivityResultListener {
    final JsHandler<PhotoChooseResult> callback;
    final PhotoChooseResult result;
    final ChooseParams params;
    /**
     * May be null. It is used only when the intent carries no selected-photo list.
     */
    final File cameraFile;

    ChooseResultHandler(
            PhotoChooseResult result, ChooseParams params,
            File cameraFile, JsHandler<PhotoChooseResult> callback) {
        this.callback = callback;
        this.result = result;
        this.params = params;
        this.cameraFile = cameraFile;
    }

    @Override
    public void onActivityResult(int req, int code, Intent intent) {
        boolean compress;
        PhotoConvertTask.ConvertParams convertParams;

        // Only request code 1000 is handled. Any other request code is ignored without invoking
        // the callback.
        switch (req) {
            case 1000:
                if (code == Activity.RESULT_OK) {
                    ArrayList<String> paths = null;
                    convertParams = new PhotoConvertTask.ConvertParams();
                    // The assignment inside the condition picks the gallery branch only when the
                    // intent exists and holds a non-null "SELECTED_PHOTOS" list.
                    if (intent != null && ((paths = intent.getStringArrayListExtra("SELECTED_PHOTOS")) != null)) {
                        // A missing "output.mediaSize" extra reads as 0, so compression is off
                        // unless the extra is present and nonzero.
                        compress = intent.getIntExtra("output.mediaSize", 0) != 0;
                        if (paths.isEmpty()) {
                            result.errorMsg = "selected images empty.";
                            callback.successCallback(result);
                            return;
                        }
                        // Null entries are dropped. If every entry was null the list ends up
                        // empty, and convertImages then reports "choose nothing.".
                        convertParams.paths = new ArrayList<>();
                        for (String path : paths) {
                            if (path == null) {
                                continue;
                            }
                            convertParams.paths.add(path);
                        }
                    } else if (cameraFile != null) {
                        // The camera fallback is a fixed-size, single-element list. It is never
                        // compressed.
                        convertParams.paths = Arrays.asList(new String[]{cameraFile.getAbsolutePath()});
                        compress = false;
                    } else {
                        result.errorMsg = "choose camera cancelled.";
                        callback.successCallback(result);
                        return;
                    }
                    convertParams.params = params;
                    convertParams.compress = compress;
                    // These limits reach ImageUtil.compressImage as max width and height, and only
                    // matter when compress is true.
                    convertParams.maxHeight = 50;
                    convertParams.maxWidth = 100;

                    // The task reports the filled result through the callback itself, so nothing
                    // more happens here.
                    new PhotoConvertTask(callback, result).executeAsync(convertParams);
                } else {
                    // Any non-OK result code is reported as a cancelled gallery pick.
                    result.errorMsg = "choose gallery cancelled.";
                    callback.successCallback(result);
                }
                break;
            default:
                break;
        }
    }
}
