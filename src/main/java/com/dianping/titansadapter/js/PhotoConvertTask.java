/*
 * Converts a list of image paths into PhotoInfo entries off the calling thread and hands the
 * shared PhotoChooseResult to the JS callback. For each path it may compress the image. It then
 * stores either a data URI of the file bytes (returnType "base64") or a LocalIdUtils-encoded id,
 * and reads EXIF rotation and GPS position. executeAsync runs convertImages on the KNB executor
 * and calls deliverResult from the same runnable; the AsyncTask doInBackground/onPostExecute pair
 * does the same when the task is started the standard way. Any throwable stops the whole batch and
 * sets errorMsg to "oom" or "error" instead of filling photoInfos.
 */
package com.dianping.titansadapter.js;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.dianping.titans.js.JsHandler;
import com.dianping.titans.utils.LocalIdUtils;
import com.dianping.titansmodel.PhotoChooseResult;
import com.dianping.titansmodel.PhotoInfo;
import com.dianping.titansmodel.apimodel.ChooseParams;
import com.sankuai.meituan.android.knb.KnbEnvironment;
import com.sankuai.meituan.android.knb.KnbManager;
import com.sankuai.meituan.android.knb.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class PhotoConvertTask extends AsyncTask<PhotoConvertTask.ConvertParams, Void, PhotoChooseResult> {
    final JsHandler<PhotoChooseResult> callback;
    /**
     * The same instance ChooseResultHandler already wrote into. It is mutated here and returned,
     * never replaced.
     */
    final PhotoChooseResult result;

    PhotoConvertTask(JsHandler<PhotoChooseResult> jsCallback, PhotoChooseResult result) {
        this.callback = jsCallback;
        this.result = result;
    }

    // Runs the conversion on the KNB executor instead of the AsyncTask pool
    public void executeAsync(final PhotoConvertTask.ConvertParams... params) {
        // AsyncTask's own lifecycle is bypassed, so onPostExecute does not fire on this path.
        // deliverResult runs on whatever thread runs the runnable, straight after the conversion.
        KnbEnvironment.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                deliverResult(convertImages(params));
            }
        });
    }

    @Override
    protected PhotoChooseResult doInBackground(PhotoConvertTask.ConvertParams... params) {
        return convertImages(params);
    }

    @Override
    protected void onPostExecute(PhotoChooseResult result) {
        deliverResult(result);
    }

    /**
     * Only params[0] is read and any extra entries are ignored. A null or empty varargs returns
     * the result unchanged, with no errorMsg set.
     */
    protected PhotoChooseResult convertImages(PhotoConvertTask.ConvertParams... params) {
        if (params == null || params.length < 1) {
            return result;
        }

        ConvertParams convertParams = params[0];

        if (convertParams.paths == null || convertParams.paths.size() <= 0) {
            result.errorMsg = "choose nothing.";
            return result;
        }

        List<PhotoInfo> infos = new ArrayList<>();
        try {
            for (String path : convertParams.paths) {
                if (path == null) {
                    continue;
                }
                PhotoInfo iosInfo = new PhotoInfo();
                // Compress unless the path already is an existing compressed file
                if (convertParams.compress && (!path.contains("_compress") || !new File(path).exists())) {
                    // The path is replaced by the compressed output, so the byte read and the EXIF
                    // read below both use the compressed file.
                    path = ImageUtil.compressImage(callback.getContext(), path, convertParams.maxWidth, convertParams.maxHeight);
                }
                if (convertParams.params != null && TextUtils.equals("base64", convertParams.params.returnType)) {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    InputStream input = ImageUtil.openInputStream(callback.getContext(), path);
                    try {
                        // Reads in 10 KB chunks until read returns -1 or 0. The stream is closed
                        // even if a read throws.
                        byte[] buffer = new byte[10 * 1024];
                        int read = input.read(buffer);
                        while (read > 0) {
                            output.write(buffer, 0, read);
                            read = input.read(buffer);
                        }
                    } finally {
                        input.close();
                    }
                    // Starts from image/jpeg and overrides it only with a non-empty lookup. For
                    // example, "a/photo.png" gives extension "png", which maps to "image/png",
                    // giving "data:image/png;base64,...". Base64.DEFAULT wraps the encoded text
                    // with line breaks.
                    String mimeType = "image/jpeg";
                    if (LocalIdUtils.isContentUri(path)) {
                        Uri uri = Uri.parse(path);
                        String type = callback.getContext().getContentResolver().getType(uri);
                        if (!TextUtils.isEmpty(type)) {
                            mimeType = type;
                        }
                    } else {
                        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
                        if (!TextUtils.isEmpty(type)) {
                            mimeType = type;
                        }
                    }
                    iosInfo.localId = String.format("data:%s;base64,%s", mimeType, Base64.encodeToString(output.toByteArray(), Base64.DEFAULT));
                } else {
                    // A path that encodes to an empty id is skipped entirely. It is left out of
                    // photoInfos with no error, so the array can be shorter than the input list.
                    String base64 = new LocalIdUtils.Encoder(path).encode();
                    if (TextUtils.isEmpty(base64)) {
                        continue;
                    }
                    iosInfo.localId = base64;
                }
                // A null ExifInterface yields orientation 0 and leaves latitude and longitude
                // null.
                ExifInterface exif = openExif(callback.getContext(), path);
                iosInfo.orientation = readRotation(exif);
                float[] latLong = new float[2];
                // Latitude and longitude are set only when the EXIF data has a GPS position. They
                // are written as decimal strings.
                if (exif != null && exif.getLatLong(latLong)) {
                    iosInfo.latitude = String.valueOf(latLong[0]);
                    iosInfo.longitude = String.valueOf(latLong[1]);
                }
                infos.add(iosInfo);
            }
            // Assigned only after every path is processed, so a throw partway leaves photoInfos as
            // it was before this call.
            result.photoInfos = infos.toArray(new PhotoInfo[infos.size()]);
        } catch (OutOfMemoryError e) {
            result.errorMsg = "oom";
        } catch (Throwable e) {
            if (KnbManager.isDebugMode()) {
                e.printStackTrace();
            }
            result.errorMsg = "error";
        }
        return result;
    }

    /**
     * Calls AsyncTask's base onPostExecute and then the JS callback with the result.
     */
    protected void deliverResult(PhotoChooseResult result) {
        super.onPostExecute(result);
        callback.successCallback(result);
    }

    /**
     * On API 24 and later, content URIs are read through a file descriptor, which is when the
     * FileDescriptor constructor exists. Other paths use the path constructor. The descriptor is
     * closed once the attributes are parsed, and any IOException yields null.
     */
    private ExifInterface openExif(Context context, String filePath) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && URLUtil.isContentUrl(filePath)) {
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(Uri.parse(filePath), "r");
                try {
                    return new ExifInterface(pfd.getFileDescriptor());
                } finally {
                    pfd.close();
                }
            }
            return new ExifInterface(filePath);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. For example, ORIENTATION_ROTATE_270
     * gives 270. Normal, flipped, transposed or missing values all give 0.
     */
    private int readRotation(ExifInterface exif) {
        if (exif == null)
            return 0;
        int rotation = 0;
        final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        if (orientation != -1) {
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                rotation = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                rotation = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                rotation = 270;
        }
        return rotation;
    }

    /**
     * Built by ChooseResultHandler. params may be null, which selects the local-id path instead of
     * base64.
     */
    protected static class ConvertParams {
        List<String> paths;
        ChooseParams params;
        boolean compress;
        int maxWidth;
        int maxHeight;
    }
}
