/*
 * Holds one suggestion row as mutable public fields: its kind, keyword and address, all set by the
 * constructor.
 */
package com.zallerex.mobikeapp.data;

/**
 * A row of the POI search suggestions: a history entry or a found location.
 */
public class PoiSearchSugItem {
    public enum SugItemType {
        HISTORY, LOCATION
    }

    public SugItemType type;
    public String keyword;
    public String address;

    public PoiSearchSugItem(SugItemType type, String keyword, String address) {
        this.type = type;
        this.keyword = keyword;
        this.address = address;
    }
}
