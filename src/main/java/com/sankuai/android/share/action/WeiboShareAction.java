/*
 * Starts this app's own Weibo share screen through a deep-link intent that carries the share bean.
 * It uses startActivityForResult with request code 1, so the result comes back to the calling
 * Activity.
 */
package com.sankuai.android.share.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.OnShareListener;

/**
 * 微博的分享方式，通过Intent启动微博分享页面
 */
public class WeiboShareAction extends ShareAction {

    public WeiboShareAction(Context context) {
        super(context);
    }

    @Override
    public void share(ShareBaseBean shareBaseBean, OnShareListener shareListener) {

        if (context == null) {
            return;
        }

        /**
         * 需要Activity才能startActivityForResult
         */
        if (context instanceof Activity) {
            Intent intent = new Intent();
            intent.setData(Uri.parse("shareapp://www.shareapp.example/weiboShareActivity"));

            // 内容截取前1024个字符
            if (!TextUtils.isEmpty(shareBaseBean.getContent()) && shareBaseBean.getContent().length() > 1024) {
                shareBaseBean.setContent((shareBaseBean.getContent().substring(0, 1024)));
            }
            intent.putExtra("extra_share_data", shareBaseBean);
            intent.putExtra("hashCode", context.hashCode());
            // Limiting the intent to this app's package means only this app's activities can
            // handle the link.
            intent.setPackage(context.getPackageName());
            ((Activity) context).startActivityForResult(intent, 1);
        }
    }
}
