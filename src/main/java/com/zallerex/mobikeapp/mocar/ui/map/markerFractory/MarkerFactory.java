/*
 * Contract that maps one NearbyItem to a MapItemFactory typed on NearbyItem.
 */
package com.zallerex.mobikeapp.mocar.ui.map.markerFractory;

import com.zallerex.mobikeapp.data.NearbyItem;
import com.zallerex.mobikeapp.ui.mapcommon.MapItemFactory;

/**
 * 构建mapMarkder
 */
public interface MarkerFactory {

    MapItemFactory<NearbyItem> createMarker(NearbyItem marker);

}
