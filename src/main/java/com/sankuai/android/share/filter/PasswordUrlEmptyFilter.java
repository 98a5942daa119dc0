/*
 * Drops type-4096 share items when the bean is missing or its password URL is empty. Null items
 * and all other types pass, so only that one field decides the result.
 */
package com.sankuai.android.share.filter;

import android.text.TextUtils;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.bean.ShareItem;

public class PasswordUrlEmptyFilter implements ShareFilter {
    ShareBaseBean shareBean;

    public PasswordUrlEmptyFilter(ShareBaseBean shareBean) {
        this.shareBean = shareBean;
    }

    @Override
    public boolean filter(ShareItem shareItem) {
        /* 密码分享所需要的url为空时，需要进行过滤 */
        if (shareItem == null || shareItem.getType() != 4096) {
            return false;
        }
        return shareBean == null || TextUtils.isEmpty(shareBean.getPasswordUrl());
    }
}
