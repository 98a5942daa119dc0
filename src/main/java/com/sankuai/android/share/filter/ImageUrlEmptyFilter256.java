/*
 * Applies the same three ordered drop rules as the type-128 check, but to type-256 items. It reads
 * the title through getTitle(WEIXIN_CIRCLE) rather than the plain getter.
 */
package com.sankuai.android.share.filter;

import android.text.TextUtils;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.bean.ShareItem;
import com.sankuai.android.share.interfaces.IShareBase;

public class ImageUrlEmptyFilter256 implements ShareFilter {
    ShareBaseBean shareBean;

    public ImageUrlEmptyFilter256(ShareBaseBean shareBean) {
        this.shareBean = shareBean;
    }

    @Override
    public boolean filter(ShareItem shareItem) {
        if (shareItem == null || shareItem.getType() != 256) {
            return false;
        }
        // A null bean drops the item, so every check below can read shareBean directly.
        if (shareBean == null) {
            return true;
        }
        if (TextUtils.isEmpty(shareBean.getUrl()) && TextUtils.isEmpty(shareBean.getImgUrl()) &&
                TextUtils.isEmpty(shareBean.getContent())) {
            //同时为空，过滤
            return true;
        }
        //url不为空且非本地图片时，content和title不能同时为空
        if (!TextUtils.isEmpty(shareBean.getUrl()) && TextUtils.isEmpty(shareBean.getContent()) &&
                TextUtils.isEmpty(shareBean.getTitle(IShareBase.ShareType.WEIXIN_CIRCLE)) && !shareBean.isLocalImage()) {
            return true;
        }
        //如果是本地图片，那么，imgUrl不能为空
        if (shareBean.isLocalImage() &&
                TextUtils.isEmpty(shareBean.getImgUrl())) {
            return true;
        }
        // Reaching here means at least one of URL, image URL or content is non-empty, and neither
        // the title rule nor the local-image rule matched.
        return false;
    }
}
