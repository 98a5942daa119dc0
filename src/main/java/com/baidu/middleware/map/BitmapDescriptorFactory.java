/*
 * Turns a bitmap, a resource id or an asset file into a BitmapDescriptor. Any failure gives null
 * instead of an exception: a null input, a missing Context, an unreadable asset or a decode that
 * yields no bitmap. Resources and assets are read through the Context that MidInitializer returns.
 */
package com.baidu.middleware.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.middleware.MidInitializer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Makes icons from bitmaps, resources and assets.
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromResource(int resId) {
        Context context = MidInitializer.getContext();
        // Without a context nothing can be decoded, so the caller gets null.
        if (context == null) {
            return null;
        }
        // A resource that can't be decoded gives a null bitmap, which fromBitmap turns into a null
        // result.
        return fromBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
    }

    public static BitmapDescriptor fromAsset(String assetName) {
        Context context = MidInitializer.getContext();
        if (context == null || assetName == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            return fromBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed on every path. A failure to close is ignored, so it can't
            // replace the result already chosen.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
