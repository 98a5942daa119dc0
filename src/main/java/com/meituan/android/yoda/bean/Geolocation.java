/*
 * A field holder filled from the page data; items may be empty or absent.
 */
package com.meituan.android.yoda.bean;

import java.util.List;

/** The history address page's data: the hint, the addresses offered and how many to pick. */
public class Geolocation {
    public String hint;
    public int selectcnt;
    public List<Item> items;
}
