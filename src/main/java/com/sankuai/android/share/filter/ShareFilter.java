/*
 * Implementations decide item by item, so one filter can drop several channels.
 */
package com.sankuai.android.share.filter;

import com.sankuai.android.share.bean.ShareItem;

/**
 * Decides whether a channel leaves the share panel: true drops the item.
 */
public interface ShareFilter {
    boolean filter(ShareItem shareItem);
}
