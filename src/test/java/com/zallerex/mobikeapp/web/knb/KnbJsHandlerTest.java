/*
 * Tests the link between the app and the web container's JavaScript bridge. Application start must
 * install the app's initializer as the container service. A user-info request with nobody signed
 * in must still succeed, carrying a marker result rather than failing.
 */
package com.zallerex.mobikeapp.web.knb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dianping.titans.js.ResultCallback;
import com.dianping.titansmodel.UserInfoResult;
import com.sankuai.meituan.android.knb.KnbManager;
import com.zallerex.mobikeapp.mtguard.MtGuardInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KnbJsHandlerTest {

    @Test
    public void appStartHandsTheContainerItsInitializer() {
        // No setup in this test registers the service, so the check relies on the app's startup
        // that runs under the Robolectric test application.
        assertTrue(KnbManager.getService() instanceof AppKnbInitializer);
    }

    @Test
    public void userInfoWithoutSignInSaysSo() {
        KnbJsHandler handler = new KnbJsHandler(new MtGuardInfo(), RuntimeEnvironment.getApplication());
        // Slot 0 receives the success result and slot 1 the failure result; the array lets the
        // anonymous callback write to a local.
        final UserInfoResult[] got = new UserInfoResult[2];
        handler.getUserInfo(new ResultCallback<UserInfoResult>() {
            @Override
            public void successCallback(UserInfoResult result) {
                got[0] = result;
            }

            @Override
            public void failCallback(UserInfoResult result) {
                got[1] = result;
            }
        });
        // The results are read straight after the call with no looper idling, so the callback must
        // run before getUserInfo returns.
        assertNull(got[1]);
        JSONObject json = got[0].toJson();
        // A userId of "-1" together with the error message is how the signed-out state is reported
        // inside a success result.
        assertEquals("-1", json.optString("userId"));
        assertEquals("user not login.", json.optString("errorMsg"));
        assertEquals("zallerex", json.optString("type"));
    }
}
