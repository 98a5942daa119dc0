/*
 * Receives a share outcome through the IUiListener callbacks and passes each outcome on in a fixed
 * order. It shows an optional toast, calls the caller's OnShareListener, logs a Statistics event
 * through ShareLogger, and sends a Skyeye event. The share type, bean and context are fixed at
 * construction and read by every callback. Completion counts as success, while error and cancel
 * both count as failure and differ only in the sort value sent with the Statistics event.
 */
package com.sankuai.android.share.interfaces;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.base.share.SharePageInfo;
import com.meituan.android.common.statistics.Statistics;
import com.sankuai.android.share.R;
import com.sankuai.android.share.ShareToaster;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.util.ShareLogger;
import com.sankuai.meituan.skyeye.library.core.Skyeye;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

public class ShareUiListener implements IUiListener {
    private OnShareListener listener;
    private Context context;
    private IShareBase.ShareType shareType;
    private ShareBaseBean shareBean;

    public ShareUiListener(OnShareListener listener, Context context, IShareBase.ShareType shareType, ShareBaseBean shareBean) {
        this.listener = listener;
        this.context = context;
        this.shareType = shareType;
        this.shareBean = shareBean;
    }

    @Override
    public void onComplete(Object o) {
        // The toast needs a context, so a null context skips it, but the listener call and
        // reporting still run.
        if (context != null) {
            ShareToaster.show(context, R.string.share_success);
        }
        if (listener != null) {
            listener.onShareResult(shareType, OnShareListener.ShareStatus.COMPLETE);
        }
        reportShareStatus("success", "-999");
        reportShareResult(shareType, true);
    }

    @Override
    public void onError(UiError uiError) {
        // The error toast shows the UiError's own message and is skipped when either the error or
        // the context is null.
        if (null != uiError && context != null) {
            ShareToaster.show(context, uiError.errorMessage);
        }
        if (listener != null) {
            listener.onShareResult(shareType, OnShareListener.ShareStatus.FAILED);
        }
        reportShareStatus("fail", "-999");
        reportShareResult(shareType, false);
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            listener.onShareResult(shareType, OnShareListener.ShareStatus.CANCEL);
        }
        reportShareStatus("fail", "2");
        reportShareResult(shareType, false);
    }

    /**
     * Sends a Skyeye event tagged with the current page name, choosing the names by share type and
     * outcome. Failures go through reportEventWithTag with a readable label, and share types other
     * than QQ and QZONE send nothing.
     */
    private void reportShareResult(IShareBase.ShareType shareType, boolean isSuccess) {
        Map<String, Object> tags = new HashMap<>();
        String pageName = SharePageInfo.getPageName();
        tags.put("belongPage", pageName);
        if (shareType == IShareBase.ShareType.QQ) {
            if (isSuccess) {
                Skyeye.reportEvent("biz_share", "qq_friend_share", "qq_friend_share_success", tags);
            } else {
                Skyeye.reportEventWithTag("biz_share", "qq_friend_share", "qq_friend_share_fail", "QQ好友分享失败", tags);
            }
        } else if (shareType == IShareBase.ShareType.QZONE) {
            if (isSuccess) {
                Skyeye.reportEvent("biz_share", "qq_qzone_share", "qq_qzone_share_success", tags);
            } else {
                Skyeye.reportEventWithTag("biz_share", "qq_qzone_share", "qq_qzone_share_fail", "QQ空间分享失败", tags);
            }
        }
    }

    /**
     * @param result success or fail
     */
    private void reportShareStatus(String result, String sort) {
        // Nothing is logged when the result is empty or Statistics is not initialized. Every key
        // is put each time, falling back to empty strings for a null bean or a type other than QQ
        // and QZONE.
        if ((!TextUtils.isEmpty(result)) && Statistics.isInitialized()) {
            Map<String, Object> tags = new HashMap<>();
            if (shareType == IShareBase.ShareType.QQ) {
                tags.put("title", "qq");
                tags.put("title_name", "QQ好友");
            } else if (shareType == IShareBase.ShareType.QZONE) {
                tags.put("title", "qqzone");
                tags.put("title_name", "QQ空间");
            } else {
                tags.put("title", "");
                tags.put("title_name", "");
            }
            tags.put("result", result);
            if (shareBean != null) {
                tags.put("bg_name", TextUtils.isEmpty(shareBean.getBg()) ? "" : shareBean.getBg());
                tags.put("bu_name", TextUtils.isEmpty(shareBean.getBu()) ? "" : shareBean.getBu());
                tags.put("cid", shareBean.getCid());
                // getShareTypeLabel reads shareBean without a null check, so it is only called in
                // this non-null branch.
                tags.put("type", getShareTypeLabel());
            } else {
                tags.put("bg_name", "");
                tags.put("bu_name", "");
                tags.put("cid", "");
                tags.put("type", "");
            }
            tags.put("main_title", (shareBean != null ? shareBean.getTitle() : ""));
            tags.put("sub_title", (shareBean != null ? shareBean.getContent() : ""));
            tags.put("image_url", (shareBean != null ? shareBean.getImgUrl() : ""));
            tags.put("wxapp", "");
            tags.put("pagenm", SharePageInfo.getPageName());
            tags.put("sort", sort);
            tags.put("appshare", (shareBean != null ? shareBean.getAppshare() : ""));
            ShareLogger.logEvent(context, "b_e7rrs", "c_sxr976a", tags);
        }
    }

    /**
     * Returns "H5" when the bean has a URL or a short URL. Otherwise it returns "图片" when the
     * image URL is non-empty, and an empty string when it is not. Example: an empty URL, no short
     * URL and imgUrl set give "图片".
     */
    private String getShareTypeLabel() {
        String label = "";
        if (TextUtils.isEmpty(shareBean.getUrl()) && !shareBean.hasShortUrl()) {
            if (!TextUtils.isEmpty(shareBean.getImgUrl())) {
                label = "图片";
            }
        } else {
            label = "H5";
        }
        return label;
    }

}
