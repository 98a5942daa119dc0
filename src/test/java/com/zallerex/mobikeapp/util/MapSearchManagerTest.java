package com.zallerex.mobikeapp.util;

import static org.junit.Assert.assertNull;

import com.baidu.middleware.GeoCountry;
import com.baidu.middleware.GeoRange;
import com.baidu.middleware.search.OnGetPoiSearchResultListener;
import com.baidu.middleware.search.PoiResult;
import com.zallerex.infrastructure.location.LocationServices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapSearchManagerTest {

    @After
    public void tearDown() {
        GeoRange.setCountry(GeoCountry.CHINA);
    }

    @Test
    public void aPoiSearchAbroadBeforeAnyFixDoesNothing() {
        GeoRange.setCountry(GeoCountry.ABOARD);
        assertNull(LocationServices.getLocationProvider().getLocationStream().getValue());

        MapSearchManager.getInstance().searchPoi("park", "London", new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
            }
        });
    }
}
