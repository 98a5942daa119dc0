// Stand-in for the web container's file-upload SDK, which no registry serves: it posts to the service that the setting knb.upload.url names.
package com.sankuai.meituan.android.knb.upload;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads the local file named by "fileName" (a path) to the upload service that the setting
 * knb.upload.url (a system property) names, as the request body, and reports the service's JSON
 * answer ("key", "url", "token"). Unset, or with no such file, the upload fails.
 */
public final class FileUploader {
    public static final String SETTING = "knb.upload.url";
    public static final int ERROR_NO_SERVICE = -1;
    public static final int ERROR_NO_FILE = -2;
    public static final int ERROR_NETWORK = -3;

    private FileUploader() {
    }

    public static void upload(final JSONObject args, final UploadCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final String base = System.getProperty(SETTING);
        final File file = new File(args == null ? "" : args.optString("fileName"));
        if (base == null || base.isEmpty()) {
            fail(main, callback, "no upload service", ERROR_NO_SERVICE, null, 0);
            return;
        }
        if (!file.isFile()) {
            fail(main, callback, "no such file", ERROR_NO_FILE, null, 0);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(base).openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("X-File-Name", file.getName());
                    try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                        copy(in, out);
                    }
                    final int code = conn.getResponseCode();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    if (in != null) {
                        try (InputStream is = in) {
                            copy(is, body);
                        }
                    }
                    final String text = body.toString("UTF-8");
                    if (code != HttpURLConnection.HTTP_OK) {
                        fail(main, callback, "upload refused", code, text, code);
                        return;
                    }
                    final JSONObject answer = new JSONObject(text);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUploadSuccess(answer.optString("key"), answer.optString("url"),
                                    answer.optString("token"), 0);
                        }
                    });
                } catch (Exception e) {
                    fail(main, callback, String.valueOf(e.getMessage()), ERROR_NETWORK, null, 0);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }, "knb-upload").start();
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    private static void fail(Handler main, final UploadCallback callback, final String msg, final int code,
                             final String serverMessage, final int serverCode) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onUploadFail(msg, code, serverMessage, serverCode);
            }
        });
    }
}
