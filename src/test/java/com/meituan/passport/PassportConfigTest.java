/*
 * Checks PassportConfig's static switches, which newBuilder setters change straight away without
 * any build call, and how LoginStyleUtils picks login type 1 or 2 from them. Because this state is
 * process-wide, restore puts every switch back after each test.
 */
package com.meituan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.meituan.passport.clickaction.ClickActionFactory;
import com.meituan.passport.pojo.request.TokenCollectRequest;
import com.meituan.passport.utils.LoginStyleUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The passport's process-wide settings: the builder's switches and the login style they choose.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportConfigTest {

    @After
    public void restore() {
        // Resets to sso and auto on, type 2 enabled and type 1 not forced, so later tests start
        // from the same state.
        PassportConfig.newBuilder().ssoEnabled(true).autoEnabled(true).type2Enabled(true).type1Forced(false);
    }

    @Test
    public void ssoAndAutoSwitchesEachSetTheirOwnFlag() {
        PassportConfig.newBuilder().ssoEnabled(false);
        assertFalse(PassportConfig.isSsoEnabled());
        assertTrue(PassportConfig.isAutoEnabled());

        PassportConfig.newBuilder().ssoEnabled(true).autoEnabled(false);
        assertTrue(PassportConfig.isSsoEnabled());
        assertFalse(PassportConfig.isAutoEnabled());
    }

    @Test
    public void loginStyleFollowsTheConfigButOrderRequestsAlwaysGetType2() {
        TokenCollectRequest request = new TokenCollectRequest();
        PassportConfig.newBuilder().type2Enabled(false);
        assertEquals(1, LoginStyleUtils.resolveRequestType(request));
        // A fromOrderFragment extra parameter forces type 2 even though type 2 is disabled.
        request.addExtraParam("fromOrderFragment", ClickActionFactory.create("1"));
        assertEquals(2, LoginStyleUtils.resolveRequestType(request));

        PassportConfig.newBuilder().type2Enabled(true).type1Forced(true);
        // With both switches on, the default resolution gives 2 while the strict resolution gives
        // 1.
        assertEquals(2, LoginStyleUtils.resolveDefaultType());
        assertEquals(1, LoginStyleUtils.resolveStrictType());
    }
}
