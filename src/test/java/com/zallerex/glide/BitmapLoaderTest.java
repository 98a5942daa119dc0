/*
 * Builds a Picasso whose memory cache returns the same 1x1 bitmap for every key. It then asks a
 * BitmapLoader to load a drawable with the request's last flag set to true, which the test takes
 * as skipping the memory cache, and checks that the cached bitmap never reaches onBitmapLoaded.
 */
package com.zallerex.glide;

import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A request that skips the memory cache is not served from it. */
@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {
    @Test
    public void aRequestSkippingTheMemoryCacheIsNotServedFromIt() {
        final Bitmap cached = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // get answers every key with the same bitmap, so any read of this cache would return
        // cached; set and clear do nothing, so the cache never changes.
        Picasso picasso = new Picasso.Builder(RuntimeEnvironment.getApplication()).memoryCache(new Cache() {
            @Override
            public Bitmap get(String key) {
                return cached;
            }

            @Override
            public void set(String key, Bitmap bitmap) {
            }

            @Override
            public int size() {
                return 1;
            }

            @Override
            public int maxSize() {
                return 1;
            }

            @Override
            public void clear() {
            }

            @Override
            public void clearKeyUri(String keyPrefix) {
            }
        }).build();
        final List<Bitmap> loaded = new ArrayList<>();
        BitmapLoader loader = new BitmapLoader() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                loaded.add(bitmap);
            }
        };

        loader.loadBitmap(new BitmapRequestData(null, android.R.drawable.ic_menu_add, Collections.emptyList(), true), picasso);

        // Only the absence of the cached bitmap is checked; whether anything else was loaded is
        // not asserted.
        assertFalse(loaded.contains(cached));
        // Cancelling the load and shutting Picasso down keep background work from running past the
        // end of the test.
        loader.cancel();
        picasso.shutdown();
    }
}
