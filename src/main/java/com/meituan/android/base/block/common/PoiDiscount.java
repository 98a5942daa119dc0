/*
 * Serializable holder of a POI discount's color, festival and short tag. Its accessors are named
 * getShortTag and setShortTag, but the field they use is shorttag in lower case, so field-based
 * and accessor-based property names differ.
 */
package com.meituan.android.base.block.common;

import com.sankuai.meituan.model.NoProguard;

import java.io.Serializable;

@NoProguard
public class PoiDiscount implements Serializable {
    public String color;

    public String festival;

    public String shorttag;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFestival() {
        return festival;
    }

    public void setFestival(String festival) {
        this.festival = festival;
    }

    /**
     * Returns the lower-case shorttag field.
     */
    public String getShortTag() {
        return shorttag;
    }

    public void setShortTag(String tag) {
        this.shorttag = tag;
    }
}
