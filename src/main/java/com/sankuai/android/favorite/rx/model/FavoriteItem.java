/*
 * One favorite entry; the type string decides whether deal or poi applies.
 */
package com.sankuai.android.favorite.rx.model;

public class FavoriteItem {

    public String type;
    public Deal deal;
    public FavoriteDetail poi;

    public PoiInfo2 poiInfo;

    public DealInfo dealInfo;

}
