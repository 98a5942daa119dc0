/*
 * Sends share content to one channel, first possibly rewriting its link. share stamps a source id
 * onto the data and logs it. For the host app whose package name matches the fixed one, with a URL
 * and a non-password channel, it asks a redirect service for a new link. Otherwise, or when
 * redirect fails, it goes to short-link handling, which may add an lch parameter and request a
 * short URL. Every path ends in shareDirectly. Network steps run asynchronously, so the channel
 * action may fire after share returns, and data is changed in place along the way.
 */
package com.sankuai.android.share.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.base.share.ShareBelongProvider;
import com.meituan.android.common.sniffer.Sniffer;
import com.meituan.android.sdkmanager.SdkManager;
import com.sankuai.android.share.ShareDialog;
import com.sankuai.android.share.ShareDismissTask;
import com.sankuai.android.share.action.ShareActionFactory;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.IShareBase.ShareType;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.plugins.ShareConfig;
import com.sankuai.android.share.redirect.RedirectApi;
import com.sankuai.android.share.redirect.RedirectBean;
import com.sankuai.android.share.redirect.RedirectListener;
import com.sankuai.android.share.request.ShareResponse;
import com.sankuai.android.share.request.ShortUrlApi;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.skyeye.library.core.Skyeye;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ShareHelper {

    /**
     * Static switch read by initShareSdk on every share call; it is passed to the dismiss monitor
     * and picks the autoTest value, so set it before calling share.
     */
    public static boolean debugMode;

    /**
     * 简单分享
     * 直接分享不需要选择分享渠道的，可以直接调用此方法
     *
     * @param context   页面的Context
     * @param shareType 当前分享的渠道，渠道在ShareType里面
     * @param data      分享的对象，业务自己决定其中的数据，具体参见ShareBaseBean
     * @param listener  设置了OnShareListener后，方法会转到OnShareListener的Callback方法里回调
     * @return 当前使用的分享Action
     */
    public static IShareBase share(Context context, ShareType shareType, ShareBaseBean data, OnShareListener listener) {
        // Runs on every share call, before the null checks below, so a null context still reaches
        // SDK init.
        initShareSdk(context);
        // The action is created and returned even when context or data is null; in that case
        // nothing is shared.
        IShareBase shareAction = ShareActionFactory.create(context, shareType);
        if (context != null && data != null) {
            // A new source id is generated only when none is set, so a caller's id is kept; this
            // id later feeds the mini-program path, the redirect request and the lch parameter.
            if (TextUtils.isEmpty(data.getAppshare())) {
                //生成数据来源id
                data.setAppshare(AppShareIdProvider.getAppShareId());
            }
            //分享入口
            Sniffer.logEvent("biz_share",
                    "share_data_onChannel",
                    getChannelName(shareType),
                    "分享渠道传入data",
                    data.toString());
            // All three conditions must hold to try a redirect. For example, COPY with a URL in
            // the matching app goes to redirect, but the same call from another package shares at
            // once and skips lch and short-link handling.
            if (!TextUtils.isEmpty(data.getUrl()) && shareType != ShareType.PASSWORD
                    && TextUtils.equals("com.sankuai.meituan", context.getPackageName())) {
                shareWithRedirect(context, shareType, data, listener, shareAction);
            } else {
                shareDirectly(context, shareType, data, listener, shareAction);
            }
        }
        return shareAction;
    }

    private static void initShareSdk(Context context) {
        ShareDismissTask shareMonitor = new ShareDismissTask(context, debugMode);
        // autoTest is 0 in debug mode and 1 otherwise.
        int autoTest = debugMode ? 0 : 1;
        SdkManager.getInstance("share-sdk").init(context, "5.12.7", autoTest, shareMonitor);
    }

    private static void shareDirectly(Context context,
                                      ShareType shareType,
                                      ShareBaseBean data,
                                      OnShareListener listener,
                                      IShareBase shareAction) {
        // Every path ends in this method, so this is where a progress dialog shown by the redirect
        // or short-link request is hidden.
        ShareDialog.hideProgress(context);

        // A RedirectListener hears onRedirect just before the channel action runs.
        if (listener instanceof RedirectListener) {
            ((RedirectListener) listener).onRedirect();
        }
        // Only when both path and id are set, the source id is appended. Example: path
        // "pages/a?x=1" with appshare "abc" becomes "pages/a?x=1&mt_share_id=abc".
        if (!TextUtils.isEmpty(data.getMiniProgramPath()) && !TextUtils.isEmpty(data.getMiniProgramId())) {
            StringBuilder miniProgramPath = new StringBuilder(data.getMiniProgramPath())
                    .append("&mt_share_id=")
                    .append(data.getAppshare());
            data.setMiniProgramPath(miniProgramPath.toString());
        }
        ShareLogger.logChannel(context, shareType, data);
        shareAction.share(data, listener);
    }

    /**
     * 先通过重定向接口获取分享链接，再进行分享
     *
     * @param context   页面的Context
     * @param shareType 当前分享的渠道，渠道在ShareType里面
     * @param data      分享的对象，业务自己决定其中的数据，具体参见ShareBaseBean
     * @param listener  设置了OnShareListener后，方法会转到OnShareListener的Callback方法里回调
     */
    private static void shareWithRedirect(Context context, ShareType shareType, ShareBaseBean data, final OnShareListener listener, final IShareBase shareAction) {
        // share already checks data for null; this guard keeps the method from failing if called
        // another way.
        if (data == null) {
            return;
        }

        //加入多端是否需要替换短链接的逻辑
        ArrayList<String> redirectList = ShareConfig.getRedirectList();
        // Redirect is tried only when the current belong value is in the configured list; a null
        // list or a missing value sends the data to short-link handling.
        if (redirectList != null && redirectList.contains(ShareBelongProvider.getBelong())) {
            ShareDialog.showProgress(context);
            // The same belong payload goes with every Skyeye report made by the callback below.
            final Map<String, String> payloadMap = new HashMap<>();
            payloadMap.put("belong", ShareBelongProvider.getBelong());
            final Context finalContext = context;
            final ShareBaseBean finalShareBaseBean = data;
            final ShareType finalShareType = shareType;
            final OnShareListener finalShareListener = listener;
            Callback<RedirectBean> redirectBeanCallback = new Callback<RedirectBean>() {
                @Override
                public void onResponse(Call<RedirectBean> call, Response<RedirectBean> response) {
                    // With no response the share falls back to short-link handling, and the event
                    // is then reported.
                    if (response == null) {
                        shareWithShortUrl(finalContext, finalShareType, finalShareBaseBean, finalShareListener, shareAction);
                        Skyeye.reportEventWithTag("biz_share",
                                "share_network_redirect",
                                "share_network_redirect_null",
                                "网络请求返回为空",
                                payloadMap);
                        return;
                    }
                    RedirectBean res = response.body();
                    // Body, payload and a non-empty shareUrl are all required; the URL is then
                    // replaced and shared at once, without lch or a short link.
                    if (res != null && res.payload != null && !TextUtils.isEmpty(res.payload.shareUrl)) {
                        finalShareBaseBean.setUrl(res.payload.shareUrl);
                        shareDirectly(finalContext, finalShareType, finalShareBaseBean, finalShareListener, shareAction);
                        // This only classifies the report after the share has gone out: it counts
                        // as success only if the returned link contains both "mt_share_id" and
                        // "url", otherwise a block event is reported.
                        if(res.payload.shareUrl.contains("mt_share_id") && res.payload.shareUrl.contains("url")){
                            Skyeye.reportEvent("biz_share",
                                    "share_network_redirect",
                                    "share_network_redirect_success", payloadMap);
                        } else {
                            Skyeye.reportEventWithTag("biz_share",
                                    "share_network_redirect",
                                    "share_network_redirect_block",
                                    "网络请求链接被封",
                                    payloadMap);
                        }
                    } else {
                        shareWithShortUrl(finalContext, finalShareType, finalShareBaseBean, finalShareListener, shareAction);
                        Skyeye.reportEventWithTag("biz_share",
                                "share_network_redirect",
                                "share_network_redirect_shareUrl",
                                "网络请求shareUrl异常", payloadMap);
                    }
                }

                @Override
                public void onFailure(Call<RedirectBean> call, Throwable t) {
                    // A failed network call still shares through the short-link path, so the user
                    // is not left without a share.
                    shareWithShortUrl(finalContext, finalShareType, finalShareBaseBean, finalShareListener, shareAction);
                    Skyeye.reportEventWithTag("biz_share",
                            "share_network_redirect",
                            "share_network_redirect_fail",
                            "网络请求失败",
                            payloadMap);
                }
            };
            // The request carries the source id, the current URL and the channel name; enqueue
            // returns at once and the callback finishes the share.
            RedirectApi.getInstance().redirect(data.getAppshare(), data.getUrl(), getChannelName(shareType)).enqueue(redirectBeanCallback);
        } else {
            shareWithShortUrl(context, shareType, data, listener, shareAction);
        }
    }

    /**
     * 富文本短链处理，微信与朋友圈不进行短链处理
     */
    private static void shareWithShortUrl(Context context,
                                          ShareType shareType,
                                          ShareBaseBean data,
                                          final OnShareListener listener,
                                          final IShareBase shareAction) {
        // lch is added before the channel check below, so WeChat channels also get it even though
        // they skip shortening.
        if (ShareConfig.isLchEnabled()) {
            appendLchParam(data);
        }
        // No short link is requested for the two WeChat channels, for an empty URL or when data
        // already has a short URL.
        if (shareType == ShareType.WEIXIN_FRIEDN || shareType == ShareType.WEIXIN_CIRCLE
                || TextUtils.isEmpty(data.getUrl())
                || data.hasShortUrl()) {
            shareDirectly(context, shareType, data, listener, shareAction);
        } else {
            ShareDialog.showProgress(context);
            final Context finalContext = context;
            final ShareBaseBean finalShareBaseBean = data;
            final ShareType finalShareType = shareType;
            final OnShareListener finalShareListener = listener;
            Callback<ShareResponse> callback = new Callback<ShareResponse>() {
                @Override
                public void onResponse(Call<ShareResponse> call, Response<ShareResponse> response) {
                    String oriUrl;
                    String shortUrl;
                    // Any missing response or body leaves the short URL unset, and the share still
                    // goes ahead with the long URL.
                    if (response != null && response.body() != null) {
                        Map<String, String> data = response.body().data;
                        if (data != null) {
                            Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<String, String> next = iterator.next();
                                oriUrl = next.getKey();
                                shortUrl = next.getValue();
                                // Only the entry whose key equals the current URL, which may
                                // already carry lch, is used; if none matches, no short URL is
                                // set.
                                if (TextUtils.equals(finalShareBaseBean.getUrl(), oriUrl)) {
                                    finalShareBaseBean.setShortUrl(shortUrl);
                                    break;
                                }
                            }
                        }
                    }
                    shareDirectly(finalContext, finalShareType, finalShareBaseBean, finalShareListener, shareAction);
                }

                @Override
                public void onFailure(Call<ShareResponse> call, Throwable t) {
                    // On failure the share proceeds with the long URL, so the progress dialog is
                    // still hidden by shareDirectly.
                    shareDirectly(finalContext, finalShareType, finalShareBaseBean, finalShareListener, shareAction);
                }
            };
            // The application context is passed to the API singleton instead of the page context.
            ShortUrlApi.getInstance(context.getApplicationContext()).shorten(data.getUrl()).enqueue(callback);
        }
    }

    /**
     * Maps channels to the names used in logs and the redirect request; channels not listed, such
     * as PASSWORD, give "".
     */
    private static String getChannelName(ShareType shareType) {
        if (shareType == ShareType.QQ) {
            return "qq";
        } else if (shareType == ShareType.WEIXIN_FRIEDN) {
            return "wx";
        } else if (shareType == ShareType.WEIXIN_CIRCLE) {
            return "pyq";
        } else if (shareType == ShareType.SINA_WEIBO) {
            return "weibo";
        } else if (shareType == ShareType.QZONE) {
            return "qqzone";
        } else if (shareType == ShareType.COPY) {
            return "copy";
        } else if (shareType == ShareType.MORE_SHARE) {
            return "more";
        }
        return "";
    }

    /**
     * lch参数，规则为：url+"lch="+原有的lch___appshare_分享id
     */
    private static void appendLchParam(ShareBaseBean data) {
        // Without a URL there is nothing to tag, so the method leaves data unchanged.
        if (data == null || TextUtils.isEmpty(data.getUrl())) {
            return;
        }

        String oriUrl = data.getUrl();
        String appShare = data.getAppshare();
        Uri uri = Uri.parse(oriUrl);

        StringBuilder lch = new StringBuilder();
        boolean hasLch = false;
        if (uri != null && !TextUtils.isEmpty(uri.getQueryParameter("lch"))) {
            hasLch = true;
            lch.append(uri.getQueryParameter("lch") + "___");
        }
        lch.append("appshare_" + appShare);


        String newUrl;
        if (hasLch) {
            // Plain text replace keeps the rest of the URL as written; String.replace changes
            // every match of "lch=" plus the old value.
            newUrl = oriUrl.replace("lch=" + uri.getQueryParameter("lch"), "lch=" + lch.toString());
        } else {
            newUrl = uri.buildUpon().appendQueryParameter("lch", lch.toString()).toString();
        }

        // The URL is overwritten only when the built string is non-empty.
        if (!TextUtils.isEmpty(newUrl)) {
            data.setUrl(newUrl);
        }

    }
}
