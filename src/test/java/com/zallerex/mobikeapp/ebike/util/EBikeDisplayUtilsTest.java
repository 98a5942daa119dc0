/*
 * Calls the singleton e-bike formatting helpers with boundary values and checks the exact texts
 * and drawable ids that come back: distances, a short distance, riding times and battery segments
 * with their icons.
 */
package com.zallerex.mobikeapp.ebike.util;

import static org.junit.Assert.assertEquals;

import com.zallerex.mobikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The e-bike texts: a distance in metres, kilometres with or without a fraction, or beyond 100
 * km, a riding time in minutes or hours, and the battery icon of a level.
 */
@RunWith(RobolectricTestRunner.class)
public class EBikeDisplayUtilsTest {
    @Test
    public void formatsDistancesRidingTimesAndBatteryIcons() {
        EBikeDisplayUtils utils = EBikeDisplayUtils.INSTANCE;
        // A distance of zero is shown as the minimum "1 m", never as "0 m".
        assertEquals("1 m", utils.formatDistance(0));
        assertEquals("999 m", utils.formatDistance(999));
        assertEquals("2.5 km", utils.formatDistance(2500));
        // 15800 m gives "15 km", so whole kilometres are cut down rather than rounded to 16.
        assertEquals("15 km", utils.formatDistance(15800));
        assertEquals("Over 100 km", utils.formatDistance(100000));
        // At 3001 the short form returns an empty string instead of a distance.
        assertEquals("", utils.formatShortDistance(3001));

        // These expectations read the argument as seconds: 30 s is rounded up to a whole minute.
        assertEquals("1 min", utils.formatRidingTime(30));
        // 5000 s is 83 min 20 s, which is split into 1 h and 23 min with the seconds dropped.
        assertEquals("1 h 23 min", utils.formatRidingTime(5000));
        // A full day of 86400 s gives an empty text.
        assertEquals("", utils.formatRidingTime(86400));

        assertEquals(4, utils.batteryLevelToSegments(50));
        // Level 100 is first turned into segments, and that count then picks the e-bike icon.
        assertEquals(R.drawable.ebike_battery_9, utils.getEbikeBatteryDrawable(utils.batteryLevelToSegments(100)));
        assertEquals(R.drawable.battery_10, utils.getBatteryDrawable(0));
    }
}
