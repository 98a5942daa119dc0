/*
 * Checks under Robolectric that the web container activity, started with the intent its factory
 * builds, loads the given URL into its WebView. The test finds the WebView by walking the
 * activity's view tree. An after-hook clears the shared environment provider so that each test
 * starts without one.
 */
package com.zallerex.mobikeapp.web.knb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sankuai.meituan.android.knb.KnbAppEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KNBWebActivityTest {

    /**
     * Runs after every test, so a provider set by one launch does not carry into the next test in
     * the same process.
     */
    @After
    public void clearEnvironment() {
        // The container's first page registers the app's environment for every later page.
        KnbAppEnvironment.setProvider(null);
    }

    /**
     * Depth-first search of the view tree: it returns the view itself if that is a WebView,
     * otherwise the first WebView found among the children in index order, or null when there is
     * none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void thePageOpensWithItsUrl() {
        Intent intent = KNBWebActivity.factory.newIntent(RuntimeEnvironment.getApplication(), "Help",
                "https://m.example.test/help?from=app");
        KNBWebActivity activity = Robolectric.buildActivity(KNBWebActivity.class, intent).setup().get();

        WebView webView = findWebView(activity.getWindow().getDecorView());
        // The WebView shadow records the last URL passed to loadUrl, so this shows the query
        // string passes through the intent unchanged.
        assertEquals("https://m.example.test/help?from=app", shadowOf(webView).getLastLoadedUrl());
    }
}
