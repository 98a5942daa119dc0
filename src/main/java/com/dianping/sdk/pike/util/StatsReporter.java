/*
 * Forwards statistics events to the statistics manager that PikeSwitch supplies, and does nothing
 * while statistics are disabled. report fills in the default statistics code from PikeSwitch, then
 * takes the same path as reportWithCode.
 */
package com.dianping.sdk.pike.util;

import com.dianping.sdk.pike.PikeSwitch;

public class StatsReporter {

    public static void report(String name, int count, int cost, int amount, int accumulate,
                              String type, String typePro) {
        reportWithCode(name, count, cost, amount, accumulate, type, typePro, PikeSwitch.getStatisticsCode());
    }

    public static void reportWithCode(String name, int count, int cost, int amount, int accumulate,
                                      String type, String typePro, int statisticsCode) {
        if (!PikeSwitch.isStatisticsEnabled()) {
            return;
        }
        PikeSwitch.getStatisticsManager().pv4(0, name, 0, 0, count, cost, amount, accumulate, type, typePro, statisticsCode);
    }

}
