/*
 * A holder of public fields; fields a choice doesn't use stay null.
 */
package com.meituan.android.yoda.bean;

/**
 * One choice of a history page: an address used before (its description and geohash) or a deal
 * bought before (its id, picture and title).
 */
public class Item {
    public String locationDesc;
    public String geohash;
    public String dealid;
    public String imageUrl;
    public String couponTitle;
}
