/*
 * Narrows the instant strategy. A result that passes the inherited cache-age check also needs a
 * non-null location. Unless it comes from the named provider, it must be more than three seconds
 * old.
 */
package com.meituan.android.common.locate.loader.strategy;

import android.os.SystemClock;

import com.meituan.android.common.locate.LocateResult;
import com.meituan.android.common.locate.LocationLoaderFactory;

public class AccurateStrategy extends InstantStrategy {

    public AccurateStrategy() {
        super(LocationLoaderFactory.LoadStrategy.accurate);
    }

    @Override
    public boolean isAcceptable(LocateResult locateResult) {
        if (super.isAcceptable(locateResult)) {
            if (locateResult.location == null) {
                return false;
            }
            // 来源为 mars 的结果直接接受,其余结果需距获取时间超过3秒
            if("mars".equals(locateResult.location.getProvider())){
                return true;
            }
            // Strictly greater than 3000 ms. Example: got at 10000 and checked at 12500 gives
            // 2500, so it is rejected; checked at 13001 gives 3001, so it is accepted.
            return SystemClock.elapsedRealtime() - locateResult.locationGotTime > 3000L;
        }

        return false;
    }
}
