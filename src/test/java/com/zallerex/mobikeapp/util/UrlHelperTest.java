/*
 * Seeds the location store with a fix and switches the default locale to Germany, whose number
 * format uses a comma for decimals. It then checks that the latlng parameter UrlHelper adds uses
 * dots and five decimals, so that 39.9042 becomes "39.90420".
 */
package com.zallerex.mobikeapp.util;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.zallerex.infrastructure.location.CoordinateType;
import com.zallerex.infrastructure.location.Location;
import com.zallerex.infrastructure.location.LocationServices;
import com.zallerex.infrastructure.location.baiduimpl.BaiduLocationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UrlHelperTest {

    @Test
    public void theLatLngKeepsADotAsDecimalSeparatorInACommaLocale() {
        ((BaiduLocationProvider) LocationServices.getLocationProvider()).getLocationStore()
                .setValue(new Location(39.9042, 116.4074, CoordinateType.GCJ02, null, null, null, "0"));
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            String url = UrlHelper.withCommonParams("https://m.rideco.example/page", 3);

            assertEquals("39.90420,116.40740", Uri.parse(url).getQueryParameter("latlng"));
        } finally {
            // Restoring the locale in finally keeps a failed assertion from leaving the other
            // tests in German.
            Locale.setDefault(before);
        }
    }
}
