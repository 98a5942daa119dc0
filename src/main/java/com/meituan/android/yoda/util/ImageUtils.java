/*
 * Bitmap and drawable helpers for tinting, cloning a drawable's shared state and decoding Base64,
 * plus loading captcha images by URL through NetworkHelper into an ImageView. loadImage uses a
 * static LruCache that exists only between initCache and releaseCache. While the cache is null,
 * every loadImage call goes to the network and nothing is stored.
 */
package com.meituan.android.yoda.util;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.LruCache;
import android.util.Base64;
import android.widget.ImageView;

import com.meituan.android.yoda.interfaces.ResultCallback;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.retrofit.Error;

import java.lang.ref.WeakReference;

public class ImageUtils {
    private static LruCache<String, Bitmap> cache;
    /**
     * LruCache's default sizeOf counts each entry as 1, so this caps the number of cached bitmaps,
     * not bytes: a 256 MiB heap gives 268435456 / 1024 / 16 = 16384 entries.
     */
    private static int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 16);

    public static Bitmap tintBitmap(Bitmap inputBitmap, int tintColor) {
        if (inputBitmap == null) {
            return null;
        }
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), inputBitmap.getConfig());
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint();
        // SRC_IN keeps each source pixel's alpha and replaces its colour with the tint, so the
        // shape survives while the colour becomes flat; the input bitmap itself is left unchanged.
        ColorFilter porterDuffColorFilter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(porterDuffColorFilter);
        canvas.drawBitmap(inputBitmap, 0, 0, paint);
        return outputBitmap;
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        return tintDrawable(drawable, ColorStateList.valueOf(color));
    }

    public static Drawable tintDrawable(Drawable drawable, int color, PorterDuff.Mode mode) {
        return tintDrawable(drawable, ColorStateList.valueOf(color), mode);
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        return tintDrawable(drawable, colors, null);
    }

    /**
     * The drawable is wrapped so tinting also works before API 21, and a null mode keeps the
     * default tint mode. Any throwable during tinting yields null rather than the original
     * drawable.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors, PorterDuff.Mode mode) {
        if (drawable == null) {
            return null;
        }
        try {
            Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
            if (mode != null) {
                DrawableCompat.setTintMode(wrappedDrawable, mode);
            }
            DrawableCompat.setTintList(wrappedDrawable, colors);
            return wrappedDrawable;
        } catch (Throwable e) {
            return null;
        }
    }

    public static Drawable mutateDrawable(Drawable drawable) {
        if (drawable != null) {
            // A fresh drawable from the constant state, then mutated, can be changed without
            // touching other drawables that share that state. Null comes back when there is no
            // constant state.
            Drawable.ConstantState constantState = drawable.getConstantState();
            if (constantState != null) {
                Drawable newDrawable = constantState.newDrawable();
                if (newDrawable != null) {
                    return newDrawable.mutate();
                }
            }
        }
        return null;
    }

    public static void loadImage(final String url, final WeakReference<ImageView> imageView) {
        // The ImageView is held weakly so a pending request does not keep the view alive, which is
        // why each use re-checks get().
        if (url == null || imageView == null) return;
        if (cache != null) {
            Bitmap bitmap = cache.get(url);
            if (bitmap != null) {
                if (imageView.get() != null) {
                    imageView.get().setImageBitmap(bitmap);
                }
                return;
            }
        }
        NetworkHelper.getInstance().fetchCaptcha(url, new ResultCallback<NetworkHelper.ImageResult>() {
            @Override
            public void onSuccess(String flowToken, NetworkHelper.ImageResult result) {
                if (imageView != null && imageView.get() != null) {
                    if (result != null) {
                        imageView.get().setImageBitmap(result.image);
                        // The image is cached only when the view is still alive, so a load whose
                        // view was collected is fetched again on the next call.
                        if (cache != null && url != null && result.image != null) {
                            cache.put(url, result.image);
                        }
                    }
                }
            }

            @Override
            public void onError(String flowToken, Error e) {
                // Later calls for this URL then hit the cache and show this 1×1 alpha-only bitmap
                // until it is evicted or the cache is released.
                if (cache != null && url != null) {
                    Bitmap defaultBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);//这里加个默认的图片，防止多次请求
                    if (defaultBitmap != null) {
                        cache.put(url, defaultBitmap);
                    }
                }
            }
        });
    }

    public static void initCache() {
        cache = new LruCache<>(cacheSize);
    }

    public static void releaseCache() {
        if (cache != null) {
            cache.evictAll();
            cache = null;
        }
    }

    public static Bitmap decodeBase64(String base64) {
        // Base64.decode throws IllegalArgumentException on malformed input; BitmapFactory returns
        // null when the bytes are not a decodable image.
        byte[] baseByte = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(baseByte, 0, baseByte.length);
    }
}
