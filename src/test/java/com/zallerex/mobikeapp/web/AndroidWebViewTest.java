package com.zallerex.mobikeapp.web;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web screens' view. The screens' onCreate reaches PayManager's hidden natives, so the view is
 * built on a plain activity and called as the screens call it.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidWebViewTest {

    private final AndroidWebView view =
            new AndroidWebView(Robolectric.buildActivity(Activity.class).setup().get(), url -> { });
    private final ShadowWebView shadow = Shadow.extract(view.getWebView());

    @Test
    public void reloadRefreshesThePage() {
        view.loadPage("https://h5.test/balance");

        view.reload();

        assertEquals(1, shadow.getReloadInvocations());
    }

    @Test
    public void stopLoadingStaysOnThePage() {
        view.loadPage("https://h5.test/help");
        shadow.setCanGoBack(true);

        view.stopLoading();

        assertEquals(0, shadow.getGoBackInvocations());
    }
}
