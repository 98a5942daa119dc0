/*
 * Checks that a GeoFenceLoader, here an empty anonymous subclass, passes a value given to
 * deliverResult straight to its registered listener. No looper idling follows, so the delivery
 * must happen within the deliverResult call.
 */
package com.meituan.android.common.locate.geofence;

import static org.junit.Assert.assertEquals;

import android.support.v4.content.Loader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeoFenceLoaderTest {

    @Test
    public void deliversAResultOnTheMainThread() {
        final Object[] got = {null};
        GeoFenceLoader loader = new GeoFenceLoader(RuntimeEnvironment.getApplication()) {
        };
        loader.registerListener(0, new Loader.OnLoadCompleteListener<Object>() {
            @Override
            public void onLoadComplete(Loader<Object> l, Object data) {
                got[0] = data;
            }
        });

        loader.deliverResult(3);

        assertEquals(3, got[0]);
    }
}
