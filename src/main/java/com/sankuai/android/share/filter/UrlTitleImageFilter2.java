/*
 * Checks type-2 share items. A missing bean drops the item, and so does having neither a URL nor a
 * local image, a URL without a title, or a local image without an image URL.
 */
package com.sankuai.android.share.filter;

import android.text.TextUtils;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.bean.ShareItem;

public class UrlTitleImageFilter2 implements ShareFilter {
    ShareBaseBean shareBean;

    public UrlTitleImageFilter2(ShareBaseBean shareBean) {
        this.shareBean = shareBean;
    }

    @Override
    public boolean filter(ShareItem shareItem) {
        if (shareItem == null || shareItem.getType() != 2) {
            return false;
        }
        if (shareBean == null) {
            return true;
        }
        if (TextUtils.isEmpty(shareBean.getUrl()) && !shareBean.isLocalImage()) {
            //在无url且无本地图片时过滤
            return true;
        }
        //在有url且没有本地图片的时候，title不为空
        if (!TextUtils.isEmpty(shareBean.getUrl()) && TextUtils.isEmpty(shareBean.getTitle()) &&
                !shareBean.isLocalImage()) {
            return true;
        }
        // Content is never read in this check, so unlike the type-1 and type-512 checks, content
        // alone cannot keep a type-2 item.
        if (shareBean.isLocalImage() &&
                TextUtils.isEmpty(shareBean.getImgUrl())) {
            return true;
        }
        return false;
    }
}
