/*
 * Checks type-1 share items. It drops them when the bean is missing, when URL, content and the
 * local-image flag are all absent, or when the local-image flag is set without an image URL.
 */
package com.sankuai.android.share.filter;

import android.text.TextUtils;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.bean.ShareItem;

public class UrlContentImageFilter1 implements ShareFilter {
    ShareBaseBean shareBean;

    public UrlContentImageFilter1(ShareBaseBean shareBean) {
        this.shareBean = shareBean;
    }

    @Override
    public boolean filter(ShareItem shareItem) {
        /*  url, content or image, 三个必须存在1个 */
        if (shareItem == null || shareItem.getType() != 1) {
            return false;
        }
        if (shareBean == null) {
            return true;
        }
        //url, 本地图片， content, 任意有一个即可
        if (TextUtils.isEmpty(shareBean.getUrl()) && !shareBean.isLocalImage() &&
                TextUtils.isEmpty(shareBean.getContent())) {
            return true;
        }
        //在本地图片时，imgUrl不能为空
        if (shareBean.isLocalImage() &&
                TextUtils.isEmpty(shareBean.getImgUrl())) {
            return true;
        }
        // Example: an empty URL and content, with isLocalImage set and a non-empty imgUrl, skips
        // both rules and passes. Title is never read here.
        return false;
    }
}
