/*
 * Serializable holder of deal discount data, exposed only through public fields without accessors.
 */
package com.meituan.android.base.share;

import java.io.Serializable;

public class DealDiscount implements Serializable {
    public String color;
    public String festival;
    public String infoUrl;
    public String longTitle;
    public String logo;
    public int buystatus;
    public String tag;
    public String shortTag;
}
