/*
 * Drops type-1024 share items whose bean has neither title nor content, unless the bean marks a
 * local image that has a non-empty image URL. Null items and other types pass.
 */
package com.sankuai.android.share.filter;

import android.text.TextUtils;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.bean.ShareItem;

public class ContentTitleEmptyFilter implements ShareFilter {
    ShareBaseBean shareBean;

    public ContentTitleEmptyFilter(ShareBaseBean shareBean) {
        this.shareBean = shareBean;
    }

    @Override
    public boolean filter(ShareItem shareItem) {
        /*在title, content都为空时候，需要过滤（有本地图片时除外）*/
        if (shareItem == null || shareItem.getType() != 1024) {
            return false;
        }

        // With no bean there is nothing to check, so the item is dropped.
        if (shareBean == null) {
            return true;
        }
        if (shareBean.isLocalImage() && !TextUtils.isEmpty(shareBean.getImgUrl())) {
            return false;
        }
        return TextUtils.isEmpty(shareBean.getContent()) && TextUtils.isEmpty(shareBean.getTitle());
    }
}
