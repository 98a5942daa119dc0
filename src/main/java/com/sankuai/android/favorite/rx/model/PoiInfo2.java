/*
 * Place summary holding id, name and address, with coordinates kept as strings.
 */
package com.sankuai.android.favorite.rx.model;

public class PoiInfo2 {

    public long id;
    public String name;
    public String address;
    public String latitude;
    public String longitude;

}
