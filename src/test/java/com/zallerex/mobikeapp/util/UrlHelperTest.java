package com.zallerex.mobikeapp.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import com.zallerex.infrastructure.location.LocationClientOption2;
import com.zallerex.infrastructure.location.LocationServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UrlHelperTest {

    @Test
    public void theLatLngKeepsADotAsDecimalSeparatorInACommaLocale() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationServices.getLocationProvider().start(new LocationClientOption2(1000));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        fix.setTime(System.currentTimeMillis());
        locationManager.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            String url = UrlHelper.withCommonParams("https://m.rideco.example/page", 3);

            assertEquals("39.90420,116.40740", Uri.parse(url).getQueryParameter("latlng"));
        } finally {
            Locale.setDefault(before);
        }
    }
}
