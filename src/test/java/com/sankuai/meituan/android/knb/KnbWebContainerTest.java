/*
 * Builds a JsBridgeHost on a plain activity and drives it three ways: through its url argument,
 * through bridge messages sent with JsMessageBridge, and through state reports from a
 * WebClientAdapter. setUp runs the bridge initializer before creating the host. It then calls
 * onCreate with the arguments, initialize and onCreateView in that order, so each test starts with
 * the argument url loaded in the WebView.
 */
package com.sankuai.meituan.android.knb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.dianping.titans.js.JsBridgeInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The web container's page: built from its arguments, driven by the page's bridge calls and by its
 * WebView client's reports.
 */
@RunWith(RobolectricTestRunner.class)
public class KnbWebContainerTest {

    private Activity activity;
    private JsBridgeHost page;

    @Before
    public void setUp() {
        JsBridgeInitializer.initialize();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = JsBridgeHost.create(activity, 0);
        Bundle args = new Bundle();
        args.putString("url", "https://m.example.test/page");
        page.onCreate(args);
        page.initialize();
        page.onCreateView(LayoutInflater.from(activity), null);
    }

    @Test
    public void theArgumentUrlLoadsAndABridgeCallRunsItsHandler() {
        assertEquals("https://m.example.test/page", shadowOf(page.getWebView()).getLastLoadedUrl());

        // The message names setTitle with encoded args and a callback id; once the main looper is
        // idled, the handler has set the page title.
        new JsMessageBridge(page).sendMessage("js://_?method=setTitle&args=%7B%22title%22%3A%22Ride%22%7D&callbackId=1");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ride", page.title);
    }

    @Test
    public void aPageOutsideHttpMayNotCallTheBridge() {
        // The ftp url is set both in the host's record and in the WebView, so the page is not on
        // http.
        page.onUrlChanged("ftp://m.example.test/");
        page.webView.loadUrl("ftp://m.example.test/");

        new JsMessageBridge(page).sendMessage("js://_?method=setTitle&args=%7B%22title%22%3A%22X%22%7D");
        shadowOf(Looper.getMainLooper()).idle();

        // The only requirement is that the title did not become X.
        assertFalse("X".equals(page.title));
    }

    @Test
    public void loadErrorShowsTheErrorViewUntilAPageLoads() {
        WebClientAdapter adapter = new WebClientAdapter(page);

        // State 8 makes the WebView INVISIBLE and state 0 makes it VISIBLE again.
        adapter.onStateChanged(8);
        assertEquals(View.INVISIBLE, page.getWebView().getVisibility());
        adapter.onStateChanged(0);
        assertEquals(View.VISIBLE, page.getWebView().getVisibility());
    }
}
