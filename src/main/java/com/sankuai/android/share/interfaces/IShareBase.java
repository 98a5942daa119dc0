/*
 * Declaration order matters: ShareActivity stores types by ordinal and pairs them with names by
 * position.
 */
package com.sankuai.android.share.interfaces;

/**
 * A channel that shares: the channels of the share panel.
 */
public interface IShareBase {

    enum ShareType {
        WEIXIN_FRIEDN, WEIXIN_CIRCLE, QQ, QZONE, SINA_WEIBO, COPY, MORE_SHARE, PASSWORD
    }

    void share(com.sankuai.android.share.bean.ShareBaseBean data, OnShareListener listener);
}
