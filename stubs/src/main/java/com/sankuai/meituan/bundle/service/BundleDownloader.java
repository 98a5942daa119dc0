// Stand-in for the group's offline-bundle SDK (com.sankuai.meituan.bundle.service): downloads a
// bundle over HTTP on a background thread into the directory named after the bundle's hash
// (under the cache of the context given to BundleManager.init), unpacking it when asked. It has
// no patch engine, so a patch download fails.
package com.sankuai.meituan.bundle.service;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class BundleDownloader {
    public static final int ERROR_NOT_READY = 1;
    public static final int ERROR_NETWORK = 2;
    public static final int ERROR_FILE = 3;
    public static final int ERROR_PATCH_UNSUPPORTED = 4;

    public interface Callback {
        void onFail(int errorCode);

        void onSuccess(File bundleDir);
    }

    private BundleDownloader() {
    }

    public static void download(int priority, final BundleDescriptor file, final BundleDescriptor data,
                                final DownloadOptions options, final Callback callback) {
        final Context context = BundleManager.getContext();
        if (context == null || file == null || file.url == null || data == null || data.hash == null) {
            callback.onFail(ERROR_NOT_READY);
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(new File(context.getCacheDir(), "bundles"), data.hash);
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    callback.onFail(ERROR_FILE);
                    return;
                }
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(file.url).openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        callback.onFail(ERROR_NETWORK);
                        return;
                    }
                    InputStream in = new BufferedInputStream(connection.getInputStream());
                    try {
                        if (options != null && options.unzip) {
                            unzip(in, dir);
                        } else {
                            copy(in, new File(dir, new File(new URL(file.url).getPath()).getName()));
                        }
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    callback.onFail(ERROR_NETWORK);
                    return;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                callback.onSuccess(dir);
            }
        }, "bundle-download");
        thread.start();
    }

    public static void downloadPatch(int priority, BundleDescriptor diff, BundleDescriptor data, BundleDescriptor old,
                                     DownloadOptions options, Callback callback) {
        callback.onFail(ERROR_PATCH_UNSUPPORTED);
    }

    private static void unzip(InputStream in, File dir) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            File target = new File(dir, entry.getName());
            if (entry.isDirectory()) {
                target.mkdirs();
            } else {
                target.getParentFile().mkdirs();
                copy(zip, target);
            }
        }
    }

    private static void copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
