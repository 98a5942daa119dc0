/*
 * Writes a tabs answer into the car_tab_info preferences under this device's key. It then checks
 * that a freshly made CarTabInfoCache reads it back and reports more than one tab.
 */
package com.zallerex.mobikeapp.car.data;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import com.zallerex.utils.DeviceIdSource;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ride tabs kept on the device are read back under this device's UUID. */
@RunWith(RobolectricTestRunner.class)
public class CarTabInfoCacheTest {
    @Test
    public void readsTheTabsKeptForThisDevice() throws Exception {
        // The cache reads once, when first created; another test of this run may have created it.
        Field instance = CarTabInfoCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        String uuid = DeviceIdSource.getDeviceUnionId();
        // The key is the file name followed by the device UUID. commit() writes synchronously, so
        // the value is in place before getInstance reads it.
        app.getSharedPreferences("car_tab_info", Context.MODE_PRIVATE).edit()
                .putString("car_tab_info" + uuid, "{\"data\":{\"tabs\":[1,2]}}").commit();

        // The stored answer lists two tabs, so the cache must not report a single tab.
        assertFalse(CarTabInfoCache.getInstance(app).isSingleTab());
    }
}
