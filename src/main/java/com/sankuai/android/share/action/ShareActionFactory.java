/*
 * Maps each ShareType to a new action on every call; nothing is cached.
 */
package com.sankuai.android.share.action;

import android.content.Context;

import com.sankuai.android.share.interfaces.IShareBase;

/**
 * The share action of each channel; the system's share sheet for MORE_SHARE and PASSWORD.
 */
public final class ShareActionFactory {

    private ShareActionFactory() {
    }

    public static IShareBase create(Context context, IShareBase.ShareType shareType) {
        // WeChat friend and circle share one class, told apart by the type passed in, and QZONE
        // gets its own action. A null shareType throws NullPointerException in the switch.
        switch (shareType) {
            case WEIXIN_FRIEDN:
            case WEIXIN_CIRCLE:
                return new WeixinShareAction(context, shareType);
            case QQ:
                return new TencentShareAction(context);
            case QZONE:
                return new QzoneShareAction(context);
            case SINA_WEIBO:
                return new WeiboShareAction(context);
            case COPY:
                return new CopyShareAction(context);
            default:
                return new SystemShareAction(context);
        }
    }
}
