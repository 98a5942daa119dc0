/*
 * Media helpers: a lazily created two-thread pool for background work, gallery saving that
 * branches on Android Q, an HTTP download path that feeds the same saver, and loader callbacks
 * that group MediaStore rows into folders. downloadImage wraps a URL in UrlDownloadTask and queues
 * it on the pool; the task opens a connection, passes the stream to saveToGallery and reports
 * through DownloadCallback. loadDirectories starts a support loader whose callbacks first copy
 * filter options from the Bundle, then walk the returned cursor and deliver a folder list that
 * starts with an all-media folder.
 */
package com.sankuai.titans.widget.media.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.webkit.URLUtil;

import com.meituan.metrics.traffic.hurl.ConnectionWrapper;
import com.sankuai.titans.widget.R;
import com.sankuai.titans.widget.media.entity.MediaFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaUtils {

    /**
     * Created on the first execute call and never shut down; every background task from this class
     * and from PicassoImageLoader.saveImage shares it.
     */
    private static ExecutorService executor;

    public static void loadDirectories(FragmentActivity activity, Bundle bundle, DirectoryCallback callback) {
        // The loader id is fixed at 0, so repeated calls on the same activity reuse the existing
        // loader with that id instead of starting a second one.
        activity.getSupportLoaderManager().initLoader(0, bundle,
                new DirectoryLoaderCallbacks(activity, callback));
    }

    public static void downloadImage(String url, DownloadCallback callback) {
        MediaUtils.execute(new UrlDownloadTask(url, callback));
    }

    public static void execute(Runnable runnable) {
        if (executor == null) {
            // The pool has two threads, so at most two saves or downloads run at once and further
            // runnables wait in the queue.
            executor = Executors.newFixedThreadPool(2);
        }
        executor.execute(runnable);
    }

    private static int getSdkInt() {
        // A preview build whose codename begins with Q is treated as API 29 even though its
        // SDK_INT still reports the previous level.
        return Build.VERSION.CODENAME.charAt(0) == 'Q' ? Build.VERSION_CODES.Q : Build.VERSION.SDK_INT;
    }

    /**
     * Inserts a row pointing at the file's absolute path into the external image or video table
     * and returns what insert returns, which may be null.
     */
    public static Uri insertMediaUri(Context context, boolean isImage, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        final String volumeName = Environment.getExternalStorageState();
        Uri path;
        if (isImage) {
            path = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            path = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        if (volumeName.equals("mounted")) {
            return context.getContentResolver().insert(path, values);
        }
        return context.getContentResolver().insert(path, values);
    }

    private static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        if (inputStream != null && outputStream != null) {
            // Copies in 10 KB chunks until read returns -1. If either stream is null, nothing is
            // written and no error is raised; neither stream is closed here.
            byte[] byteArray = new byte[10240];
            int offset;
            while ((offset = inputStream.read(byteArray)) > 0) {
                outputStream.write(byteArray, 0, offset);
            }
        }
    }

    public static Uri saveToGallery(Context context, File targetFile, String displayName, String mimeType,
                                    InputStream inputStream) throws IOException {
        // On Q and later the bytes go through a MediaStore descriptor and a content URI is
        // returned. Below Q the file is written directly and a file URI is returned.
        if (getSdkInt() >= Build.VERSION_CODES.Q) {
            Uri insertUri = MediaUtils.insertMediaUri(context, true, targetFile);
            // A null insert result becomes an IOException, so callers such as saveImage take their
            // fallback path.
            if (insertUri == null) {
                throw new IOException("insert error");
            }
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(insertUri, "w");
            try (FileOutputStream fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor())) {
                copyStream(inputStream, fileOutputStream);
            } catch (Exception e) {
                throw e;
            }
            return insertUri;
        } else {
            // Below Q the parent directory may not exist yet. A mkdirs failure is not checked
            // here; it shows up as an exception from FileOutputStream.
            if (!targetFile.getParentFile().exists()) {
                //noinspection ResultOfMethodCallIgnored
                targetFile.getParentFile().mkdirs();
            }

            try (FileOutputStream fileOutputStream = new FileOutputStream(targetFile)) {
                copyStream(inputStream, fileOutputStream);
            } catch (Exception e) {
                throw e;
            }

            ContentValues values = new ContentValues(7);
            values.put(MediaStore.Images.ImageColumns.TITLE, displayName);
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, displayName);
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.Images.ImageColumns.DATA, targetFile.getAbsolutePath());

            final ContentResolver resolver = context.getContentResolver();
            // Looks up any existing row with the same DATA path, so saving to that path again
            // updates the row instead of adding a duplicate.
            final Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Images.Media.DATA + "=?", new String[]{targetFile.getAbsolutePath()}, null);

            if (cursor.moveToFirst()) {
                // File already exists in database, update it
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                // The row URI is the images table URI plus the numeric _ID; for example, id 42
                // gives the table URI followed by /42.
                final Uri existingUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id + "");
                resolver.update(existingUri, values, null, null);
            } else {
                // Insert new item into database
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            cursor.close();

            return Uri.fromFile(targetFile);
        }
    }


    /**
     * Runs on a pool thread and calls back from that thread. A URL that is not http or https fails
     * at once with "no http/https".
     */
    static class UrlDownloadTask implements Runnable {
        private final String url;

        DownloadCallback callback;

        public UrlDownloadTask(String url, DownloadCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
                    File targetFile = MediaFileHelper.createFile(Environment.DIRECTORY_PICTURES);
                    // No response code is checked. HttpURLConnection throws from getInputStream on
                    // error statuses, which ends in the "error" branch.
                    HttpURLConnection conn = (HttpURLConnection) ConnectionWrapper.wrap(new URL(url).openConnection());
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream inputStream = conn.getInputStream();
                    Uri savedUri = MediaUtils.saveToGallery(callback.getContext(), targetFile, targetFile.getName(), "image/*", inputStream);
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    callback.onSaved(url, savedUri);
                } else {
                    callback.onFailed(url, "no http/https");
                }
            } catch (Exception e) {
                callback.onFailed(url, "error");
            } catch (OutOfMemoryError e) {
                callback.onFailed(url, "oom");
            }
        }
    }

    public interface DirectoryCallback {
        void onDirectoriesLoaded(List<MediaFolder> directories);
    }

    private static class DirectoryLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private Context context;
        private DirectoryCallback callback;

        /**
         * These filter options are copied from the loader Bundle in onCreateLoader and read in
         * buildDirectories, so they keep these field defaults until a loader has been created.
         */
        boolean showVideoOnly = false;

        int maxVideoDuration = 0;

        long maxFileSize = -1;

        String excludeExtName = null;

        String includeExtName = null;

        @Override
        public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
            showVideoOnly = args.getBoolean("SHOW_VIDEO_ONLY", false);
            // The duration limit is in seconds, with 60 as the Bundle default; the field default
            // of 0 applies only before this line runs.
            maxVideoDuration = args.getInt("VIDEO_MAX_DURATION", 60);
            maxFileSize = args.getLong("maxFileSize", -1);
            excludeExtName = args.getString("excludeExtName", null);
            includeExtName = args.getString("includeExtName", null);
            return new PhotoDirectoryLoader(context, args);
        }

        public DirectoryLoaderCallbacks(Context context, DirectoryCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
            buildDirectories((Loader) loader, (Cursor) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        public void buildDirectories(Loader<Cursor> loader, Cursor cursor) {
            // Returns without a callback when the cursor has already been read to its end
            // (position equals count). An empty fresh cursor has position -1 and count 0, so it
            // still goes on and delivers only the all folder.
            if (cursor == null || cursor.getPosition() == cursor.getCount()) {
                return;
            }

            List<MediaFolder> folders = new ArrayList<>();
            MediaFolder allMediaFolder = new MediaFolder();
            if (showVideoOnly) {
                allMediaFolder.setName(context.getString(R.string.__picker_all_video));
            } else {
                allMediaFolder.setName(context.getString(R.string.__picker_all_image));
            }
            allMediaFolder.setId("ALL");

            // moveToNext from the starting position walks every row once; rows are grouped by
            // BUCKET_ID into folders.
            while (cursor.moveToNext()) {
                int mediaId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.BUCKET_ID));
                String bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
                String mediaPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));

                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));

                // skip empty files
                if (fileSize < 1) {
                    continue;
                }

                MediaFolder folder = new MediaFolder();
                folder.setId(bucketId);
                folder.setName(bucketName);
                int localFileType = 1;
                long  videoDuration = 0;
                if (mimeType != null && mimeType.startsWith("video")) {
                    localFileType = 2;
                    videoDuration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    // DURATION is in milliseconds and the limit in seconds. For example, with a
                    // limit of 60, a 75000 ms video is over 60000 and is left out of both its
                    // bucket and the all folder.
                    if (videoDuration > maxVideoDuration * 1000) {
                        //ignore videos that more then maxVideoDuration seconds
                        continue;
                    }
                }

                {
                    // Buckets are matched through MediaFolder's equals. The first row seen for a
                    // bucket creates the folder and sets its date added; later rows only add media
                    // to it.
                    if (!folders.contains(folder)) {
                        folder.addMedia(mediaId, mediaPath, localFileType, videoDuration, maxFileSize, excludeExtName, includeExtName);
                        folder.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)));
                        folders.add(folder);
                    } else {
                        // 更新
                        MediaFolder m = folders.get(folders.indexOf(folder));
                        m.addMedia(mediaId, mediaPath, localFileType, videoDuration, maxFileSize, excludeExtName, includeExtName);
                    }

                    // Every row that passes the size and duration checks is also added to the all
                    // folder.
                    allMediaFolder.addMedia(mediaId, mediaPath, localFileType, videoDuration, maxFileSize, excludeExtName, includeExtName);
                }
            }

            {
                // The all folder goes first and is present even when no row passed, so an empty
                // cursor yields a one-element list.
                folders.add(0, allMediaFolder);
            }

            if (callback != null) {
                callback.onDirectoriesLoaded(folders);
            }
        }
    }

    /**
     * getContext supplies the Context whose content resolver saveToGallery uses. onSaved and
     * onFailed are called from pool threads, not the main thread.
     */
    public interface DownloadCallback {
        Context getContext();

        void onFailed(String url, String error);

        void onSaved(String url, Uri uri);
    }
}
