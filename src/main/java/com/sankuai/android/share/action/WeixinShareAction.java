/*
 * Each share creates a WeChat API handle with the static appId, wraps the data in a WXMediaMessage
 * and sends it to the scene that matches the type the action was built with. Only failure is
 * reported from here. When WeChat is missing or the send is refused, the listener gets FAILED; a
 * request that is sent tells the listener nothing in this method.
 */
package com.sankuai.android.share.action;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a link or a text to a WeChat friend or the friends' circle through WeChat's SDK; fails
 * when WeChat is not installed.
 */
public class WeixinShareAction extends ShareAction {
    /** The app's id at WeChat, set by the app before sharing. */
    public static String appId;

    private final IShareBase.ShareType shareType;

    public WeixinShareAction(Context context, IShareBase.ShareType shareType) {
        super(context);
        this.shareType = shareType;
    }

    @Override
    public void share(ShareBaseBean shareBaseBean, OnShareListener shareListener) {
        // Without data or a context the method returns silently, without telling the listener.
        if (shareBaseBean == null || context == null) {
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, false);
        WXMediaMessage message = new WXMediaMessage();
        message.title = shareBaseBean.getTitle(shareType);
        message.description = shareBaseBean.getContent();
        // With a link the message is a web page; without one it is plain text, either the
        // description or, when that is empty, the title. For example, an empty url, an empty
        // content and the title "Deal" share the text "Deal".
        if (!TextUtils.isEmpty(shareBaseBean.getUrl())) {
            message.mediaObject = new WXWebpageObject(shareBaseBean.getUrl());
        } else {
            message.mediaObject = new WXTextObject(TextUtils.isEmpty(message.description)
                    ? message.title : message.description);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The prefix plus the current time in milliseconds keeps transaction tags apart between
        // sends, unless two sends fall in the same millisecond.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // Any type other than WEIXIN_CIRCLE goes to a chat session.
        req.scene = shareType == IShareBase.ShareType.WEIXIN_CIRCLE
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // The && short-circuits, so sendReq is never called when WeChat is missing.
        boolean sent = api.isWXAppInstalled() && api.sendReq(req);
        if (!sent && shareListener != null) {
            shareListener.onShareResult(shareType, OnShareListener.ShareStatus.FAILED);
        }
    }
}
