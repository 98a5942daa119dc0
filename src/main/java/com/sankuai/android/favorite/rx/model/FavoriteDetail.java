/*
 * Record of a favorited place: its identity, coordinates, score, price, categories, booking flag,
 * contact, badge, tags and display text. FavoriteListRequest fills distanceText and placeholderId
 * after parsing. Badge and Tags are non-static inner classes.
 */
package com.sankuai.android.favorite.rx.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FavoriteDetail {

    /**
     * Gson reads this id from the lower-case JSON key poiid.
     */
    @SerializedName("poiid")
    public long poiId;
    public String name;
    public String address;
    public double latitude;
    public double longitude;
    public String locationText;
    public double score;
    public double price;
    public String category;
    public String subCategory;
    public String dealType;
    public String imageUrl;
    public boolean hasBooking;
    public int count;
    public String phone;
    public Badge badge;
    public Tags tags;
    public String distanceText;
    public String placeholderId;
    /**
     * Kept as the raw text of the server's optionalattrs by FavoriteModelDeserializer.
     */
    public String optionalAttrs;

    public class Badge {
        public int level;
    }

    public class Tags {
        public List<String> values;
    }
}
