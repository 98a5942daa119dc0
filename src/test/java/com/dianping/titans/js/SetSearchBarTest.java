/*
 * Builds a JsBridgeHost on a Robolectric activity, sends it a setSearchBar call with a title and a
 * subtitle, and checks the view tree afterwards. The host must be initialized and have created its
 * view before the call, because the search bar is inserted into the root that onCreateView
 * returned. The main looper is idled before the view checks, so any UI work the handler posted has
 * run by then.
 */
package com.dianping.titans.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.js.jshandler.JsHandlerVerifyStrategyImpl;
import com.dianping.titans.widget.SearchTitleBar;
import com.sankuai.meituan.android.knb.JsBridgeHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The page's setSearchBar call, as the web container registers it. */
@RunWith(RobolectricTestRunner.class)
public class SetSearchBarTest {

    @Test
    public void setSearchBarPutsASearchBarWithTheIconAndTitleAtopThePage() {
        JsBridgeInitializer.initialize();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The host is initialized and its view created before the call, so the returned root can
        // receive the bar.
        JsBridgeHost host = JsBridgeHost.create(activity, 0);
        host.initialize();
        ViewGroup root = (ViewGroup) host.onCreateView(LayoutInflater.from(activity), null);
        // The search icon must be set in the page config before the call. Only the icon view's
        // visibility is checked, not its image.
        host.getPageConfig().setSearchIcon("http://127.0.0.1:9/search.png");

        JsHandler handler = JsHandlerFactory.create(host, "js://_?method=setSearchBar&args="
                + Uri.encode("{\"title\":\"Bikes\",\"subtitle\":\"nearby\"}") + "&callbackId=1");
        handler.setJsHandlerVerifyStrategy(new JsHandlerVerifyStrategyImpl());
        handler.doExec();
        // Runs work the handler posted to the main looper before the view assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(host.getTitleBar() instanceof SearchTitleBar);
        // The search bar becomes the host's title bar and the first child of the root.
        assertSame(host.getTitleBar(), root.getChildAt(0));
        ViewGroup row = (ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        assertEquals(View.VISIBLE, row.getChildAt(2).getVisibility());
        // Title and subtitle are shown joined by " - ": "Bikes" and "nearby" give "Bikes -
        // nearby".
        assertEquals("Bikes - nearby", ((TextView) row.getChildAt(3)).getText().toString());
    }
}
