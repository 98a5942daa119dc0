/*
 * Shared holder for one POI searcher and one suggestion searcher, each created on first use and
 * then reused. Both searches take a keyword and a city and centre on the current location. Outside
 * China they also add bounds built from the provider's last coordinate. The listener passed in
 * replaces any earlier one on the shared searcher. releaseSearchers destroys both, and the next
 * search then creates fresh ones.
 */
package com.zallerex.mobikeapp.util;

import android.text.TextUtils;

import com.baidu.middleware.GeoRange;
import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.map.LatLngBounds;
import com.baidu.middleware.search.OnGetPoiSearchResultListener;
import com.baidu.middleware.search.OnGetSuggestionResultListener;
import com.baidu.middleware.search.PoiCitySearchOption;
import com.baidu.middleware.search.PoiSearch;
import com.baidu.middleware.search.SuggestionSearch;
import com.baidu.middleware.search.SuggestionSearchOption;
import com.zallerex.infrastructure.location.Location;
import com.zallerex.infrastructure.location.LocationServices;

@Deprecated
public class MapSearchManager {
    private static final MapSearchManager INSTANCE = new MapSearchManager();
    private PoiSearch poiSearch = null;
    private SuggestionSearch suggestionSearch = null;

    public static MapSearchManager getInstance() {
        return INSTANCE;
    }

    private MapSearchManager() {
    }

    public void searchPoi(String keyword, String city, OnGetPoiSearchResultListener listener) {
        // The call is skipped silently when the keyword is empty, the city is null or no location
        // has arrived yet, and the listener then never hears back.
        if (!TextUtils.isEmpty(keyword) && city != null && LocationServices.getLocationProvider().getLocationStream().getValue() != null) {
            LatLngBounds rect = buildSearchBounds();
            // The request is centred on the latest location and flagged abroad when the provider
            // reports being outside China.
            PoiCitySearchOption option = new PoiCitySearchOption().city(city).keyword(keyword)
                    .latlngBounds(rect)
                    .latlng(new LatLng(((Location) LocationServices.getLocationProvider().getLocationStream().getValue()).latitude,
                            ((Location) LocationServices.getLocationProvider().getLocationStream().getValue()).longitude)).isAboard(LocationServices.getLocationProvider().isChina() ^ true);
            if (this.poiSearch == null) {
                this.poiSearch = PoiSearch.newInstance();
            }
            // Because the searcher is shared, this listener replaces the one set by any earlier
            // call.
            this.poiSearch.setOnGetPoiSearchResultListener(listener);
            this.poiSearch.searchInCity(option);
        }
    }

    public void requestSuggestions(String keyword, String city, OnGetSuggestionResultListener listener) {
        // The guard matches searchPoi: an empty keyword, a null city or no location yet means no
        // request and no callback.
        if (!TextUtils.isEmpty(keyword) && city != null && LocationServices.getLocationProvider().getLocationStream().getValue() != null) {
            LatLngBounds rect = buildSearchBounds();
            SuggestionSearchOption option = new SuggestionSearchOption().city(city).keyword(keyword)
                    .latlngBounds(rect)
                    .latlng(new LatLng(((Location) LocationServices.getLocationProvider().getLocationStream().getValue()).latitude,
                            ((Location) LocationServices.getLocationProvider().getLocationStream().getValue()).longitude)).isAboard(LocationServices.getLocationProvider().isChina() ^ true);
            if (this.suggestionSearch == null) {
                this.suggestionSearch = SuggestionSearch.newInstance();
            }
            this.suggestionSearch.setOnGetSuggestionResultListener(listener);
            this.suggestionSearch.requestSuggestion(option);
        }
    }

    /**
     * Returns null in China, so searches there carry no bounds. Elsewhere the box spans the last
     * coordinate both converted to and converted from map coordinates, covering both readings of
     * the same point.
     */
    private LatLngBounds buildSearchBounds() {
        if (GeoRange.inCHINA()) {
            return null;
        }
        LatLng fixLatLng = LocationProviderHolder.getProvider().getLastLatLng();
        return new LatLngBounds.Builder()
                .include(LocationProviderHolder.getProvider().toMapCoordinate(fixLatLng))
                .include(LocationProviderHolder.getProvider().fromMapCoordinate(fixLatLng)).build();
    }

    /**
     * Destroys whichever searchers exist and nulls them, so later searches start new ones; a
     * second call finds nothing to destroy.
     */
    public void releaseSearchers() {
        if (this.poiSearch != null) {
            this.poiSearch.destroy();
            this.poiSearch = null;
        }
        if (this.suggestionSearch != null) {
            this.suggestionSearch.destroy();
            this.suggestionSearch = null;
        }
    }
}
