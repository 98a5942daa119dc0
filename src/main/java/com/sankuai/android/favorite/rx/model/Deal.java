/*
 * A plain data holder with public fields and no logic; it is filled from the server's answer and
 * read by the list.
 */
package com.sankuai.android.favorite.rx.model;

/**
 * A favorite deal as the list shows it. endTime is in seconds; coordinates are "longitude,latitude".
 * free and soldOut are 1 for yes.
 */
public class Deal {

    public long id;
    public String title;
    public String subTitle;
    public String imageUrl;
    public double price;
    public double originalPrice;
    public String discount;
    public int free;
    public int soldOut;
    /**
     * In seconds, so multiply by 1000 before comparing it with System.currentTimeMillis().
     */
    public long endTime;
    /**
     * Split on the comma: the part before it is the longitude, the part after it the latitude.
     */
    public String coordinates;
    /**
     * Kept as the raw text of the server's optionalattrs by FavoriteModelDeserializer.
     */
    public String optionalAttrs;
    /**
     * Filled in on the client from the current location; "" when none is known.
     */
    public String distanceText;
    public String placeholderId;
}
