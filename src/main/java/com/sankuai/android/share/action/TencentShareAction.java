/*
 * Builds a QQ share request as a Bundle and sends it with the Tencent instance made in the
 * constructor; the result reaches the listener through ShareUiListener.
 */
package com.sankuai.android.share.action;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.ShareUiListener;
import com.tencent.tauth.Tencent;

/**
 * Shares to QQ friends through QQ's SDK; the Qzone action shares through the same API.
 */
public class TencentShareAction extends ShareAction {
    /** The app's id at QQ, set by the app before sharing. */
    public static String appId;

    protected Tencent tencentApi;

    public TencentShareAction(Context context) {
        super(context);
        // appId is read here, so it must be set before the action is built; an action made earlier
        // keeps the old id.
        tencentApi = Tencent.createInstance(appId, context);
    }

    @Override
    public void share(ShareBaseBean shareBaseBean, OnShareListener shareListener) {
        // QQ's share starts from an activity. Without one, or without data, nothing happens and
        // the listener is never told.
        if (shareBaseBean == null || !(context instanceof Activity)) {
            return;
        }
        Bundle params = new Bundle();
        // A local image goes out with req_type 5 and only its path. Everything else goes with
        // req_type 1 and carries the title, summary, target link and image url.
        if (!TextUtils.isEmpty(shareBaseBean.getImgUrl()) && shareBaseBean.isLocalImage()) {
            params.putInt("req_type", 5);
            params.putString("imageLocalUrl", shareBaseBean.getImgUrl());
        } else {
            params.putInt("req_type", 1);
            // The title is always the one meant for QQ.
            params.putString("title", shareBaseBean.getTitle(IShareBase.ShareType.QQ));
            params.putString("summary", shareBaseBean.getContent());
            params.putString("targetUrl", shareBaseBean.getUrl());
            params.putString("imageUrl", shareBaseBean.getImgUrl());
        }
        tencentApi.shareToQQ((Activity) context, params,
                new ShareUiListener(shareListener, context, IShareBase.ShareType.QQ, shareBaseBean));
    }
}
