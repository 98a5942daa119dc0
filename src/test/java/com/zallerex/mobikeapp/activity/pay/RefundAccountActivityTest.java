/*
 * Builds the refund screen without creating it and hands it an empty intent through handleIntent.
 * It then reads the resulting web-view config through the base class's private getIntentParams, by
 * reflection, to check the refund URL's host and path prefix.
 */
package com.zallerex.mobikeapp.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.zallerex.mobikeapp.net.network.okhttp.ApiClient;
import com.zallerex.mobikeapp.util.WebViewConfig;
import com.zallerex.mobikeapp.web.BaseWebViewActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A refund answered 310 opens the refund page. The screen's onCreate reaches hidden natives: not created here. */
@RunWith(RobolectricTestRunner.class)
public class RefundAccountActivityTest {

    @Test
    public void theScreenOpensTheRefundPage() throws Exception {
        // The host is set before handleIntent builds the URL. The page address is expected to use
        // https on h5.test with the /h5/refund/ path.
        ApiClient.baseUrl = "h5.test";
        RefundAccountActivity activity = Robolectric.buildActivity(RefundAccountActivity.class).get();

        activity.handleIntent(new Intent());

        // getIntentParams is not public, so setAccessible(true) is needed before invoke. Renaming
        // that method breaks this test at getDeclaredMethod.
        Method params = BaseWebViewActivity.class.getDeclaredMethod("getIntentParams");
        params.setAccessible(true);
        String url = ((WebViewConfig) params.invoke(activity)).getUrl();
        assertEquals("h5.test", Uri.parse(url).getHost());
        assertTrue(url, url.startsWith("https://h5.test/h5/refund/"));
    }
}
