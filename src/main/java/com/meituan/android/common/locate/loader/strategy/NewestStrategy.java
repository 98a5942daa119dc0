/*
 * Accepts only results obtained after a reference moment, loadTime. loadTime is taken when the
 * strategy is built and moved forward by resetLoadTime. Cached flags and offline extras are
 * ignored, so each overload reduces to one timestamp comparison.
 */
package com.meituan.android.common.locate.loader.strategy;

import android.os.SystemClock;

import com.meituan.android.common.locate.LocateResult;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MtLocateResult;
import com.meituan.android.common.locate.util.LogUtils;

public class NewestStrategy extends NormalStrategy {

    /**
     * Reference point taken from SystemClock.elapsedRealtime(). Result times are compared against
     * it directly, so they must come from the same clock.
     */
    private long loadTime;

    public NewestStrategy() {
        super(LocationLoaderFactory.LoadStrategy.newest);
        loadTime = SystemClock.elapsedRealtime();
    }

    public void resetLoadTime(){
        this.loadTime = SystemClock.elapsedRealtime();
    }

    @Override
    public boolean isAcceptable(LocateResult locateResult) {
        LogUtils.d("loadTime: " + loadTime + " locationGotTime: " + locateResult.locationGotTime + " isCachedLocation: " + locateResult.isCachedLocation);
        // Strictly greater, so a result stamped in the same millisecond as loadTime is rejected,
        // cached or not.
        return locateResult.locationGotTime > loadTime;
    }

    @Override
    public boolean isAcceptable(MtLocateResult cachedMt) {
        LogUtils.d("loadTime: " + loadTime + " locationGotTime: " + cachedMt.locationGotTime + " isCacheMtLocation: " + cachedMt.isCacheMtLocation);

        return cachedMt.locationGotTime > loadTime;
    }

}
