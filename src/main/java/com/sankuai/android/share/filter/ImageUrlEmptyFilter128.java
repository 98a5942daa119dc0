/*
 * Validates the bean for type-128 share items through three drop rules checked in order, returning
 * false once none applies. Null items and other types pass without the bean being read.
 */
package com.sankuai.android.share.filter;

import android.text.TextUtils;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.bean.ShareItem;

public class ImageUrlEmptyFilter128 implements ShareFilter {
    ShareBaseBean shareBean;

    public ImageUrlEmptyFilter128(ShareBaseBean shareBean) {
        this.shareBean = shareBean;
    }

    @Override
    public boolean filter(ShareItem shareItem) {
        if (shareItem == null || shareItem.getType() != 128) {
            return false;
        }

        // Example: a bean with a URL, empty title and content, and no local image hits the second
        // rule and is dropped. The same bean with isLocalImage set and a non-empty imgUrl clears
        // all three rules and passes.
        if (shareBean == null) {
            return true;
        }

        // 当url, image和content都为空时, 需要过滤。
        if (TextUtils.isEmpty(shareBean.getUrl()) && TextUtils.isEmpty(shareBean.getImgUrl()) &&
                TextUtils.isEmpty(shareBean.getContent())) {
            return true;
        }
        //在url不为空且非本地图片的时候, 要求title和content不能同时为空
        if (!TextUtils.isEmpty(shareBean.getUrl()) && TextUtils.isEmpty(shareBean.getTitle()) &&
                TextUtils.isEmpty(shareBean.getContent()) && !shareBean.isLocalImage()) {
            return true;
        }
        //如果是本地图片, 那么, imgUrl 不能为空
        if (shareBean.isLocalImage() &&
                TextUtils.isEmpty(shareBean.getImgUrl())) {
            return true;
        }

        return false;
    }
}
