/*
 * Checks H5UrlBuilder's URLs by parsing them back with Uri and comparing scheme, host, path and
 * query parameters. Two tests set the static ApiClient.baseUrl to a bare host, which the builder
 * prefixes with https.
 */
package com.zallerex.mobikeapp.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.zallerex.mobikeapp.net.network.okhttp.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class H5UrlBuilderTest {

    @Test
    public void theHelpPageUrlGoesToTheApiHostOverHttps() {
        ApiClient.baseUrl = "h5.test";

        Uri uri = Uri.parse(H5UrlBuilder.INSTANCE.buildHelpPageUrl("terms"));

        assertEquals("https", uri.getScheme());
        assertEquals("h5.test", uri.getHost());
        assertEquals("/app/help/", uri.getPath());
    }

    @Test
    public void aPagePathIsJoinedToItsDomainWithASlash() {
        ApiClient.baseUrl = "h5.test";

        // Only the path prefix is checked, so whatever the builder appends after "/h5/refund/" for
        // 310 is left open.
        Uri uri = Uri.parse(H5UrlBuilder.INSTANCE.buildRefundCodeUrl(310));

        assertTrue(uri.getPath(), uri.getPath().startsWith("/h5/refund/"));
    }

    @Test
    public void queryParamsDropEmptyValuesAndJoinThePairs() {
        H5UrlBuilder.UrlParams params = new H5UrlBuilder.UrlParams();
        params.put("page", "terms");
        params.put("tab", "");
        params.putInt("platform", 1);

        // The params' string form is used as the query. "tab" had an empty value, so it is dropped
        // and its lookup gives null, while putInt stores 1 as the text "1".
        Uri uri = Uri.parse("https://h5.test/?" + params);

        assertEquals("terms", uri.getQueryParameter("page"));
        assertEquals("1", uri.getQueryParameter("platform"));
        assertEquals(null, uri.getQueryParameter("tab"));
    }
}
