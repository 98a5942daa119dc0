/*
 * Serializable address record whose fields map through Gson names to the JSON keys lat, lng,
 * content, position and title.
 */
package com.zallerex.mobikeapp.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Deprecated
public class CommonlyAddress implements Serializable {


    @SerializedName("lat")
    public double lat;
    @SerializedName("lng")
    public double lng;
    @SerializedName("content")
    public String content;


    @SerializedName("position")
    public int position;


    @SerializedName("title")
    public String title;

    public CommonlyAddress(double lat, double lng,
                           String content,
                           int position,
                           String title) {
        this.lat = lat;
        this.lng = lng;
        this.content = content;
        this.position = position;
        this.title = title;
    }

    /**
     * Only title and content are set here; lat, lng and position keep their defaults of 0.0, 0.0
     * and 0.
     */
    public CommonlyAddress(String title, String content) {
        this.content = content;
        this.title = title;
    }
}
