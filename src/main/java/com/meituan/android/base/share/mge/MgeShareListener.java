/*
 * Receives share outcomes and logs the bean's success or failure tracking parameters through
 * MgeUtils.logMge. onShareResult goes through dispatchByType to one handler for each platform
 * group. Only the WeChat handler also posts a ShareResultEvent on the default EventBus. Platforms
 * outside the switch, and statuses other than FAILED and COMPLETE, do nothing. The shareBean
 * passed at construction supplies the tracking parameters for every callback.
 */
package com.meituan.android.base.share.mge;

import android.content.Context;

import com.meituan.android.base.share.ShareResultEvent;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.bean.ShareMgeParams;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;

/**
 * 分享回调处理
 */
public class MgeShareListener implements OnShareListener {

    private Context context;

    /**
     * Must be non-null, because both record methods call getMgeParams on it without a check.
     */
    private ShareBaseBean shareBean;

    public MgeShareListener(Context context, ShareBaseBean shareBean) {
        this.context = context;
        this.shareBean = shareBean;
    }

    @Override
    public void onShareResult(IShareBase.ShareType shareType, ShareStatus shareStatus) {
        dispatchByType(shareType, shareStatus);
    }


    /**
     * 按分享类型分别处理
     */
    public void dispatchByType(IShareBase.ShareType shareType, ShareStatus shareStatus) {
        // Friend and circle shares share one handler, as do QQ and QZONE; any other type is
        // ignored.
        switch (shareType) {
            case WEIXIN_FRIEDN:
            case WEIXIN_CIRCLE:
                handleWeixinStatus(shareStatus);
                break;

            case QZONE:
            case QQ:
                handleQqStatus(shareStatus);
                break;

            case SINA_WEIBO:
                handleWeiboStatus(shareStatus);
                break;

            default:
                break;
        }
    }

    /**
     * 分享到qq/qq空间的处理
     */
    private void handleQqStatus(ShareStatus shareStatus) {
        switch (shareStatus) {
            case FAILED:
                recordFailedMge();
                break;
            case COMPLETE:
                recordSuccessMge();
                break;
            default:
                break;
        }
    }

    /**
     * 分享到微信/朋友圈的处理
     */
    private void handleWeixinStatus(ShareStatus shareStatus) {
        //send bus event
        final org.greenrobot.eventbus.EventBus bus =
                org.greenrobot.eventbus.EventBus.getDefault();
        // Subscribers receive false for FAILED and true for COMPLETE. Other statuses post nothing,
        // so a listener waiting on this event hears nothing for them.
        switch (shareStatus) {
            case FAILED:
                recordFailedMge();
                // The tracking log is written before the event is posted, so it is already
                // recorded when subscribers run.
                bus.post(new ShareResultEvent(false));
                break;
            case COMPLETE:
                recordSuccessMge();
                bus.post(new ShareResultEvent(true));
                break;
            default:
                break;
        }
    }

    /**
     * 分享到微博
     */
    private void handleWeiboStatus(ShareStatus shareStatus) {
        switch (shareStatus) {
            case FAILED:
                recordFailedMge();
                break;
            case COMPLETE:
                recordSuccessMge();
                break;
            default:
                break;
        }
    }

    /**
     * 记录分享成功的返回
     */
    private void recordSuccessMge() {

        ShareMgeParams shareMgeParam = shareBean.getMgeParams();

        // Missing tracking parameters mean no logging at all; this is not treated as an error.
        if (shareMgeParam == null) {
            return;
        }
        ShareMgeParams.Params successParam = shareMgeParam.getSuccessMge();
        // The success entry is optional; without it a COMPLETE status is silently dropped.
        if (successParam != null) {
            com.sankuai.android.spawn.utils.MgeUtils.logMge(successParam.cid, successParam.act, successParam.lab, successParam.val);
        }
    }

    private void recordFailedMge() {
        ShareMgeParams shareMgeParam = shareBean.getMgeParams();

        if (shareMgeParam == null) {
            return;
        }
        // Despite its name, successParam holds the failure parameters from getFailedMge.
        ShareMgeParams.Params successParam = shareMgeParam.getFailedMge();
        if (successParam != null) {
            com.sankuai.android.spawn.utils.MgeUtils.logMge(successParam.cid, successParam.act, successParam.lab, successParam.val);
        }
    }
}
