/*
 * Builds the parameter bundle for the Tencent API's shareToQzone and starts the share from the
 * current Activity. A local image is sent as a file path. Any other share is sent as a link with
 * its title, summary and target URL, which are shortened to 200 and 600 characters. Every request
 * also carries a one-entry image list, which uses a fixed default image when the bean has no
 * image. ShareUiListener receives the outcome together with the QZONE type and the bean.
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

import java.util.ArrayList;

/**
 * QQ空间的分享方式
 */
public class QzoneShareAction extends TencentShareAction {

    public QzoneShareAction(Context context) {
        super(context);
    }

    @Override
    public void share(ShareBaseBean shareBaseBean, OnShareListener shareListener) {

        // The Tencent call needs an Activity; without one, or without a bean, nothing is shared
        // and the listener is not called.
        if (shareBaseBean == null || context == null || !(context instanceof Activity)) {
            return;
        }

        /**
         *  根据是否为本地图片选择分享方式
         */
        Bundle params = new Bundle();
        // Only a non-empty image path marked as local selects the image request; a local flag with
        // no path falls through to the link share.
        if (!TextUtils.isEmpty(shareBaseBean.getImgUrl()) && shareBaseBean.isLocalImage()) {
            params.putInt("req_type", 6);
            params.putString("imageLocalUrl", shareBaseBean.getImgUrl());

        } else {
            params.putInt("req_type", 1);

            // title截取前200个字符, summary截取前600个字符
            if (!TextUtils.isEmpty(shareBaseBean.getTitle(IShareBase.ShareType.QZONE))
                    && shareBaseBean.getTitle(IShareBase.ShareType.QZONE).length() > 200) {
                params.putString("title", shareBaseBean.getTitle(IShareBase.ShareType.QZONE).substring(0,
                        200));
            } else {
                params.putString("title", shareBaseBean.getTitle(IShareBase.ShareType.QZONE));
            }

            if (!TextUtils.isEmpty(shareBaseBean.getContent()) && shareBaseBean.getContent().length() > 600) {
                params.putString("summary", shareBaseBean.getContent().substring(0, 600));
            } else {
                params.putString("summary", shareBaseBean.getContent());
            }

            params.putString("targetUrl", shareBaseBean.getUrl());
        }

        // 未指定图片时使用默认图片
        ArrayList<String> imageUrls = new ArrayList<>();
        // The image list is filled on both paths, so a local image path is also sent under
        // imageUrl.
        if (TextUtils.isEmpty(shareBaseBean.getImgUrl())) {
            imageUrls
                    .add("http://images.example/share/default_share.png");
        } else {
            imageUrls.add(shareBaseBean.getImgUrl());
        }

        params.putStringArrayList("imageUrl", imageUrls);
        tencentApi.shareToQzone((Activity) context, params, new ShareUiListener(shareListener, context, IShareBase.ShareType
                .QZONE, shareBaseBean));
    }

}
