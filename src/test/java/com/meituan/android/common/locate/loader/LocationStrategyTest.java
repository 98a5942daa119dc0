/*
 * Checks the acceptance rules of three location strategies and how NormalStrategy reads its
 * config. A fix is a Location whose optional "from" extra names its source. A LocateResult wraps
 * the fix, a cached flag and an elapsed-realtime stamp, and isAcceptable judges that result
 * against SystemClock.elapsedRealtime. Each test first moves Robolectric's clock forward so the
 * stamps it builds by subtracting from now stay positive.
 */
package com.meituan.android.common.locate.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;

import com.meituan.android.common.locate.LocateResult;
import com.meituan.android.common.locate.MtLocateResult;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.loader.strategy.AccurateStrategy;
import com.meituan.android.common.locate.loader.strategy.NormalStrategy;
import com.meituan.android.common.locate.loader.strategy.RefreshStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationStrategyTest {

    /**
     * With from null the extras stay unset, so the strategies also meet fixes that carry no
     * extras.
     */
    private static Location fix(String provider, String from) {
        Location location = new Location(provider);
        if (from != null) {
            Bundle extras = new Bundle();
            extras.putString("from", from);
            location.setExtras(extras);
        }
        return location;
    }

    @Test
    public void normalDropsOfflineFixesAndStaleCache() {
        // 60 minutes ahead, so now - 20 * 60_000 = now - 1,200,000 ms stays positive.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(60));
        long now = SystemClock.elapsedRealtime();
        NormalStrategy strategy = new NormalStrategy();

        // A network fix from "offline_db" is refused and one from "gps" passes; on this Location
        // path the "offline" prefix is enough.
        assertFalse(strategy.isAcceptable(new LocateResult(fix("network", "offline_db"), false, now)));
        assertTrue(strategy.isAcceptable(new LocateResult(fix("network", "gps"), false, now)));
        // cached fixes count for 30 s, mark fixes for 30 min
        assertTrue(strategy.isAcceptable(new LocateResult(fix("network", null), true, now - 10_000)));
        // Ages of 10,000 ms and 30,000 ms: the first passes and the second fails, so the 30 s
        // bound itself is already refused.
        assertFalse(strategy.isAcceptable(new LocateResult(fix("network", null), true, now - 30_000)));
        assertTrue(strategy.isAcceptable(new LocateResult(fix("mark", null), true, now - 20 * 60_000)));

        // the MtLocation path only drops an exact "offline"
        MtLocation mt = new MtLocation("mars", 0);
        Bundle extras = new Bundle();
        extras.putString("from", "offline_x");
        mt.setExtras(extras);
        assertTrue(strategy.isAcceptable(new MtLocateResult(mt, false, now)));
        extras.putString("from", "offline");
        mt.setExtras(extras);
        assertFalse(strategy.isAcceptable(new MtLocateResult(mt, false, now)));
    }

    @Test
    public void accurateAndRefreshWaitForFreshFixes() {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        long now = SystemClock.elapsedRealtime();
        AccurateStrategy accurate = new AccurateStrategy();
        assertTrue(accurate.isAcceptable(new LocateResult(fix("mars", null), false, now)));
        // Accurate takes a mars fix at once; a gps fix is refused at 3000 ms old and taken at 3001
        // ms.
        assertFalse(accurate.isAcceptable(new LocateResult(fix("gps", null), false, now - 3000)));
        assertTrue(accurate.isAcceptable(new LocateResult(fix("gps", null), false, now - 3001)));

        RefreshStrategy refresh = new RefreshStrategy();
        // The same cached gps fix, stamped at the current time, is refused at first and accepted
        // once the clock has moved on one second.
        assertFalse(refresh.isAcceptable(new LocateResult(fix("gps", null), true, now)));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(refresh.isAcceptable(new LocateResult(fix("gps", null), true, SystemClock.elapsedRealtime())));
    }

    @Test
    public void configKeepsDefaultsForAbsentOrOutOfRangeValues() {
        NormalStrategy strategy = new NormalStrategy();
        LocationConfigMap config = new LocationConfigMap();
        config.setValue("gpsMinTime", "5000");
        config.setValue("deliverInterval", "2500");
        config.setValue("gpsMinDistance", "not a number");
        config.setValue("cacheValidTime", "45000");
        config.setValue("locationTimeout", "40000");
        strategy.loadConfig(config);

        // Values outside the accepted range or unparsable keep their defaults: 5000 for gpsMinTime
        // gives 1000 and the text for gpsMinDistance gives 10, while 2500, 45000 and 40000 are
        // taken.
        assertEquals(1000L, strategy.getGpsMinTime());
        assertEquals(2500L, strategy.getDeliverInterval());
        assertEquals(10f, strategy.getGpsMinDistance(), 0f);
        assertEquals(45000L, strategy.getCacheValidTime());
        assertEquals(40000L, strategy.getLocationTimeout());
        // A change made after loadConfig still shows up, so the getters read the map on each call;
        // 45000 is out of range for the timeout and falls back to 60000.
        config.setValue("locationTimeout", "45000");
        assertEquals(60000L, strategy.getLocationTimeout());
    }
}
