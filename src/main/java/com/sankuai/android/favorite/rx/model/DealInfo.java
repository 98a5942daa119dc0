/*
 * Plain data holder for a deal's id, name, image, address, phone and status.
 */
package com.sankuai.android.favorite.rx.model;

public class DealInfo {

    public long id;
    public String name;
    public String imageUrl;
    public String address;
    public String phone;
    public String status;
}
