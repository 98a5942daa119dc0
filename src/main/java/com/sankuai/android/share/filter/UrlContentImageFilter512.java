/*
 * Checks type-512 share items with three ordered drop rules: none of URL, local image and content
 * is present; a URL has no title and no local image is used; or a local image has no image URL.
 */
package com.sankuai.android.share.filter;

import android.text.TextUtils;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.bean.ShareItem;

public class UrlContentImageFilter512 implements ShareFilter {
    ShareBaseBean shareBean;

    public UrlContentImageFilter512(ShareBaseBean shareBean) {
        this.shareBean = shareBean;
    }

    @Override
    public boolean filter(ShareItem shareItem) {
        if (shareItem == null || shareItem.getType() != 512) {
            return false;
        }
        if (shareBean == null) {
            return true;
        }
        //url, 本地图片, content任意非空即可
        if (TextUtils.isEmpty(shareBean.getUrl()) && !shareBean.isLocalImage() &&
                TextUtils.isEmpty(shareBean.getContent())) {
            return true;
        }
        //有url且没有本地图片时，title不能为空
        if (!TextUtils.isEmpty(shareBean.getUrl()) && TextUtils.isEmpty(shareBean.getTitle()) &&
                !shareBean.isLocalImage()) {
            return true;
        }
        //在本地图片时，imgUrl不能为空
        if (shareBean.isLocalImage() &&
                TextUtils.isEmpty(shareBean.getImgUrl())) {
            return true;
        }
        // Example: URL and title set, content empty and no local image clears every rule and
        // passes. Content alone also passes, since the title rule only applies when a URL is
        // present.
        return false;
    }
}
