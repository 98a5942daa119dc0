/*
 * Common state of a preloaded page: its page holder, level reached, config path and consumed flag.
 */
package com.sankuai.meituan.android.knb.preload;

import com.sankuai.meituan.android.knb.KnbPageHolder;

import java.util.List;

public abstract class PreloadBase {
    public boolean consumed;

    public int level;

    public KnbPageHolder page;

    public List<String> path;
}
