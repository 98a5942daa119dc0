/*
 * Gson fills the private fields by their JSON keys, and the getters return them as read, with
 * nothing checked or defaulted. Absent texts and lists are null, and absent numbers are 0.
 */
package com.zallerex.mobikeapp.bridge.porthandler;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The page's share request. mask holds a bit per platform; split holds per-platform variants,
 * each with its own mask. type 10 shares a screenshot of the page, 11 a mini program, any other a
 * link (or an image when there is an image and no url).
 */
public class ShareHandlerInput implements Serializable {
    /**
     * Each platform is one bit, so a mask of 0 sets none.
     */
    @SerializedName("mask")
    private int mask;
    /**
     * Variants are the same type, so each may carry its own split in turn.
     */
    @SerializedName("split")
    private List<ShareHandlerInput> split;
    @SerializedName("type")
    private int type;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    @SerializedName("url")
    private String url;
    @SerializedName("img")
    private String img;
    /**
     * The mini fields arrive as the page sent them; nothing here ties them to type 11.
     */
    @SerializedName("minidefault")
    private String minidefault;
    @SerializedName("mininame")
    private String mininame;
    @SerializedName("minipath")
    private String minipath;

    public int getMask() {
        return mask;
    }

    /**
     * Returns the parsed list itself, or null when the page sent no split.
     */
    public List<ShareHandlerInput> getSplit() {
        return split;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }

    public String getMinidefault() {
        return minidefault;
    }

    public String getMininame() {
        return mininame;
    }

    public String getMinipath() {
        return minipath;
    }
}
