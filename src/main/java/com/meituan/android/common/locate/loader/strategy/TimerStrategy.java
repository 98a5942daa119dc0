/*
 * Instant strategy registered under the timer load strategy. It inherits the acceptance rules
 * unchanged.
 */
package com.meituan.android.common.locate.loader.strategy;

import com.meituan.android.common.locate.LocationLoaderFactory;

public class TimerStrategy extends InstantStrategy {
    public TimerStrategy() {
        super(LocationLoaderFactory.LoadStrategy.timer);
    }
}
