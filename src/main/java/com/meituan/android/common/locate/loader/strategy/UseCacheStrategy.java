/*
 * Normal strategy registered under the useCache load strategy. It inherits the offline and
 * cache-age checks unchanged.
 */
package com.meituan.android.common.locate.loader.strategy;

import com.meituan.android.common.locate.LocationLoaderFactory;

public class UseCacheStrategy extends NormalStrategy {

    public UseCacheStrategy() {
        super(LocationLoaderFactory.LoadStrategy.useCache);
    }

}
