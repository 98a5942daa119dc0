/*
 * Runs UnlockSuccessMapper and UnlockFailureConsumer directly and reads back the report each one
 * writes. It takes the newest captured log entry and its extra object. Reporting must be
 * initialised first, which setUp does before every test.
 */
package com.zallerex.mobikeapp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meituan.android.common.babel.Babel;
import com.zallerex.mobikeapp.data.BikeType;
import com.zallerex.mobikeapp.data.LockStatusInfo;

import kotlin.Pair;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * An unlock's end is reported: its result, how it arrived and the bike type (0 for a GPS-only
 * unlock); a stuck lock is shown unless hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockReportTest {
    @Before
    public void setUp() {
        Babel.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Only the newest entry is read, so each check must directly follow the call that produced it.
     * The tag assertion fails fast if some other report was logged last.
     */
    private static JSONObject lastUnlockLog() throws Exception {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("KiteFly");
        JSONObject log = new JSONObject(logs.get(logs.size() - 1).msg);
        assertEquals("zallerex_unlock_event_v2", log.getString("tag"));
        return log.getJSONObject("extra");
    }

    @Test
    public void successReportsItsMethodAndShowsAStuckLock() throws Exception {
        // The third argument is null, so the report carries the bike type's own value. With the
        // last argument false, lock status 3 leads to showLockStuck being true.
        UnlockResult.UnlockSuccess success = new UnlockSuccessMapper(System.currentTimeMillis(), "o1", null,
                BikeType.LITE, false).apply(new Pair<>(new UnlockMessage("push"), new LockStatusInfo(3, "")));
        assertEquals("o1", success.orderId);
        assertTrue(success.showLockStuck);
        JSONObject extra = lastUnlockLog();
        assertEquals("UnlockSuccess", extra.getString("zallerex_action_name"));
        assertEquals("3", extra.getString("zallerex_unlock_method"));
        assertEquals(BikeType.LITE.getValue(), extra.getInt("zallerex_biketype"));

        // Here the last argument is true, which hides the stuck lock. The non-null 1 in the third
        // slot makes the report carry bike type 0.
        assertFalse(new UnlockSuccessMapper(0L, "o2", 1, BikeType.LITE, true)
                .apply(new Pair<>(new UnlockMessage("mqtt"), new LockStatusInfo(3, ""))).showLockStuck);
        assertEquals(0, lastUnlockLog().getInt("zallerex_biketype"));
    }

    @Test
    public void timeoutIsToldFromFailure() throws Exception {
        // A timeout is reported under its own action name, not as a plain failure.
        new UnlockFailureConsumer(0L, "o1", "500", null, BikeType.CLASSIC).accept(new UnlockTimeoutException());
        assertEquals("UnlockTimeOut", lastUnlockLog().getString("zallerex_action_name"));
        // Any other exception counts as a plain failure, and its message text appears in the
        // report. The non-null 1 before the bike type again gives bike type 0.
        new UnlockFailureConsumer(0L, "o1", "500", 1, BikeType.CLASSIC).accept(new IllegalStateException("x"));
        JSONObject extra = lastUnlockLog();
        assertEquals("UnlockFail", extra.getString("zallerex_action_name"));
        assertEquals(0, extra.getInt("zallerex_biketype"));
        assertTrue(extra.getString("zallerex_error_message").contains("x"));
    }
}
