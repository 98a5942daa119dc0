/*
 * Declares how location loaders are made: the caller picks one of the LoadStrategy values and a
 * config and gets back a support-library Loader delivering Location values.
 */
package com.meituan.android.common.locate;

import android.content.Context;
import android.location.Location;
import android.support.v4.content.Loader;

/**
 * Makes the loaders that deliver locations to a page, each following a load strategy and the
 * settings of its config (for example "deliverInterval" in milliseconds).
 */
public interface LocationLoaderFactory {

    enum LoadStrategy {
        normal, refresh, useCache, instant, accurate, timer, newest
    }

    Loader<Location> createLoader(Context context, LoadStrategy strategy, LocationConfig config);
}
