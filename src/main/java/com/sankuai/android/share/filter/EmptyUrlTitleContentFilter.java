/*
 * Drops type-2048 share items when the bean is missing or its URL, title and content are all
 * empty. Any one non-empty field keeps the item, and null items or other types pass.
 */
package com.sankuai.android.share.filter;

import android.text.TextUtils;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.bean.ShareItem;

public class EmptyUrlTitleContentFilter implements ShareFilter {
    ShareBaseBean shareBean;

    public EmptyUrlTitleContentFilter(ShareBaseBean shareBean) {
        this.shareBean = shareBean;
    }

    @Override
    public boolean filter(ShareItem shareItem) {
        /* 在url，title，content都为空时，需要进行过滤*/
        if (shareItem == null || shareItem.getType() != 2048) {
            return false;
        }
        return shareBean == null || (TextUtils.isEmpty(shareBean.getUrl())
                && TextUtils.isEmpty(shareBean.getTitle())
                && TextUtils.isEmpty(shareBean.getContent()));
    }
}
