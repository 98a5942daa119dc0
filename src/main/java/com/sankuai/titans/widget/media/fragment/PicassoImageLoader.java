/*
 * Loads an image URI into an ImageView through a caller-supplied Picasso instance, attaching
 * per-URL HTTP headers when the caller has registered any, and saves a remote image into the
 * device gallery. load builds an anonymous PicassoDrawableTarget whose three overrides each run
 * the superclass handling and then report to LoadCallback. saveImage runs on the MediaUtils worker
 * pool and falls back to MediaUtils.downloadImage whenever the cached-file path fails.
 */
package com.sankuai.titans.widget.media.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.sankuai.titans.widget.media.utils.MediaFileHelper;
import com.sankuai.titans.widget.media.utils.MediaUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoDrawable;
import com.squareup.picasso.PicassoDrawableTarget;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

public class PicassoImageLoader {

    /**
     * Marker type with no members; withOption accepts one but returns the same holder unchanged.
     */
    interface RequestOption {

    }

    public static class PicassoHolder {
        Context context;

        public PicassoHolder(Context context) {
            // Keeps the application context rather than the one passed in, so a holder built from
            // an Activity does not keep that Activity.
            this.context = context.getApplicationContext();
        }

        public Picasso getPicasso() {
            return Picasso.f(context);
        }

        public PicassoHolder withOption(RequestOption option) {
            return this;
        }
    }

    /**
     * Each method is called from one of the target overrides in load, after the superclass has
     * handled the same event.
     */
    public interface LoadCallback {

        void onLoadSuccess();

        void onLoadFailed();

        void onPrepareLoad();
    }

    /**
     * requestHeader maps a full URL string to the headers for that URL and may be null. A new
     * target is built on every call, and callback must be non-null because every outcome calls it.
     */
    public static void load(Picasso picasso, final Uri uri, final ImageView imageView, final LoadCallback callback,
            final HashMap<String, HashMap<String, String>> requestHeader) {

        final String url = uri.toString();

        final PicassoDrawableTarget target = new PicassoDrawableTarget() {
            @Override
            public void a(Exception exception, Drawable drawable) {
                super.a(exception, drawable);
                callback.onLoadFailed();
            }

            @Override
            public void a(PicassoDrawable drawable, Picasso.LoadedFrom from) {
                super.a(drawable, from);
                // On success the drawable is shown and started before the caller is told, so
                // onLoadSuccess runs with the view already populated.
                imageView.setImageDrawable(drawable);
                drawable.start();
                callback.onLoadSuccess();
            }

            @Override
            public void a(Drawable drawable) {
                super.a(drawable);
                callback.onPrepareLoad();
            }
        };

        if (URLUtil.isNetworkUrl(url)) {
            com.squareup.picasso.model.c_2 urlWithHeaders = null;
            HashMap<String, String> headers;
            // Headers are looked up by the exact uri.toString() text. A null or empty outer map, a
            // missing entry or an empty inner map all lead to a request without headers.
            if (requestHeader == null || requestHeader.isEmpty() || (headers = requestHeader.get(uri.toString())) == null
                    || headers.isEmpty()) {
                urlWithHeaders = null;
            } else {
                com.squareup.picasso.model.b.a builder = new com.squareup.picasso.model.b.a();
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    builder.a(entry.getKey(), entry.getValue());
                }
                urlWithHeaders = new com.squareup.picasso.model.c_2(uri.toString(), builder.a());
            }
            picasso.a(urlWithHeaders != null ? urlWithHeaders : new com.squareup.picasso.model.c_2(url)).a(target);
        } else {
            // Non-http(s) URIs, such as local file or content URIs, skip header handling entirely.
            picasso.a(uri).a(target);
        }
    }

    public static void saveImage(final Picasso picasso, final String url, final MediaUtils.DownloadCallback callback) {
        MediaUtils.execute(new Runnable() {
            @Override
            public void run() { //文件保存写入IO，需要放在子线程
                // Integer.MIN_VALUE requests the original size
                Future<File> fileFutureTarget = picasso.c(url).c(Integer.MIN_VALUE, Integer.MIN_VALUE);
                try {
                    // Blocks this pool thread until the fetch settles; a failure comes back as an
                    // exception and is caught by the outer handler.
                    final File fetchedFile = fileFutureTarget.get();
                    if (fetchedFile != null && fetchedFile.exists()) {
                        try (final FileInputStream inputStream = new FileInputStream(fetchedFile)) {
                            // try-with-resources closes the input stream once saveToGallery
                            // returns or throws.
                            File targetFile = MediaFileHelper.createFile(Environment.DIRECTORY_PICTURES);
                            Uri savedUri = MediaUtils.saveToGallery(callback.getContext(), targetFile, targetFile.getName(), "image/*", inputStream);
                            callback.onSaved(url, savedUri);
                        } catch (Exception ignore) {
                            // Any failure after the cached file is found, including a gallery
                            // insert error, retries by downloading the URL directly as a new pool
                            // task.
                            MediaUtils.downloadImage(url, callback);
                        }
                    } else {
                        MediaUtils.downloadImage(url, callback);
                    }
                } catch (Throwable ignore) {
                    MediaUtils.downloadImage(url, callback);
                }
            }
        });
    }


}
