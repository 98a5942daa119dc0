/*
 * Builds BuyMonthPassWebActivity without running its lifecycle, calls handleIntent directly with
 * an empty intent and checks the URL it prepares from ApiClient.baseUrl.
 */
package com.zallerex.mobikeapp.web;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zallerex.mobikeapp.net.network.okhttp.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The month pass is bought on the wallet page. The screen's onCreate reaches hidden natives: not created here. */
@RunWith(RobolectricTestRunner.class)
public class BuyMonthPassWebActivityTest {

    @Test
    public void theScreenOpensTheWalletPage() {
        ApiClient.baseUrl = "h5.test";
        // get() without setup() only constructs the activity, so onCreate never runs.
        BuyMonthPassWebActivity activity = Robolectric.buildActivity(BuyMonthPassWebActivity.class).get();

        activity.handleIntent(new Intent());

        assertTrue(activity.getIntentParams().getUrl().startsWith("https://h5.test/h5/mywallet/"));
    }
}
