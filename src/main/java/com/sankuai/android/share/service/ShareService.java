package com.sankuai.android.share.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.meituan.android.nom.annotation.NomApiInterface;
import com.meituan.android.nom.lyingkit.CallContext;
import com.meituan.android.nom.lyingkit.InvokeZone;
import com.meituan.android.nom.lyingkit.ServiceInvoker;
import com.sankuai.android.share.R;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;

public class ShareService {

    @NomApiInterface
    public void share(CallContext callContext, Context context, ShareBaseBean shareBean, OnShareListener callback) {
        if (null == context) {
            // A null context, like a null shareBean, returns silently with no result code set.
            return;
        }
        if (null != shareBean) {
            String text;
            String content = shareBean.getContent();
            String url = shareBean.getUrl();
            if (TextUtils.isEmpty(content)) {
                // Title and url are joined with no separator, e.g. title "Deal" and url "/d/1"
                // give "Deal/d/1".
                text = shareBean.getTitle(IShareBase.ShareType.MORE_SHARE) + url;
            } else {
                text = content + url;
            }
            String imageUrl = shareBean.getImgUrl();
            if (!TextUtils.isEmpty(imageUrl) && shareBean.isLocalImage()) { //只支持本地图片
                shareViaChooser(callContext, context, text, shareBean.getImgUrl());
            }else {
                shareViaChooser(callContext, context, text, "");
            }
        }
    }

    private void shareViaChooser(CallContext callContext, Context context, String text, String localImage) {
        if (null == context) {
            return;
        }
        boolean isSharePic = false;
        if (!TextUtils.isEmpty(localImage)) {
            isSharePic = true;
        }
        // Fails with code 100 only when there is neither an image nor text. An image with empty
        // text still shares, just without EXTRA_TEXT.
        if (!isSharePic && TextUtils.isEmpty(text)) {
            callContext.setResultMessage("非图片分享并且没有分享内容，分享失败，直接返回");
            callContext.setResultCode("100");
            return;
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        if (isSharePic) {
            shareIntent.setType("image/*");
        } else {
            shareIntent.setType("text/plain");
        }
        if (!TextUtils.isEmpty(text)) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (isSharePic) {//分享图入口
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //复用share的能力
                InvokeZone shareSystemInvokeZone = new InvokeZone("share", "5.12.7", callContext);
                Object uri = ServiceInvoker.invoke(shareSystemInvokeZone, "shareSystem_getSystemImage_getImageContentUri", context, localImage);
                // If the invocation returns anything other than a Uri, such as null, the chooser
                // still opens, with text only and no stream.
                if (uri instanceof Uri) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, (Uri) uri);
                }
            } else {
                Uri uri = Uri.parse("file://" + localImage);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        }
        // NEW_TASK is needed on both intents because context may not be an Activity, and starting
        // an activity from such a context requires that flag.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooserIntent = Intent.createChooser(shareIntent, context.getString(R.string.share_system_title));
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);
        // Success is recorded as soon as startActivity returns; no result from the chosen app is
        // awaited.
        callContext.setResultMessage("调取系统分享面板成功");
        callContext.setResultCode("0");
    }

}
