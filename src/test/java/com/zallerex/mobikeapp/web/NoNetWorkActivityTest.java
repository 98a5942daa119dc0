/*
 * Starts NoNetWorkActivity under two default locales and reads, from the WebView's shadow, the
 * asset page the screen loaded. The locale in effect when the test instance is created is restored
 * after each test, so other tests keep the JVM default.
 */
package com.zallerex.mobikeapp.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zallerex.mobikeapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NoNetWorkActivityTest {

    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void aChineseLocaleGetsTheChinesePageAndAnyOtherTheEnglishOne() {
        // Simplified Chinese gets nonetwork.htm; France, standing for any other locale, gets
        // nonetworken.htm.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals("file:///android_asset/html/nonetwork/nonetwork.htm", loadedPage());

        Locale.setDefault(Locale.FRANCE);
        assertEquals("file:///android_asset/html/nonetwork/nonetworken.htm", loadedPage());
    }

    private String loadedPage() {
        // A new activity is built on each call so that its creation reads the default locale
        // again.
        NoNetWorkActivity activity = Robolectric.buildActivity(NoNetWorkActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview_container);
        return shadowOf(webView).getLastLoadedUrl();
    }
}
