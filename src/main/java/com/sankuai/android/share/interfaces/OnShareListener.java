/*
 * Receives the channel along with one of three outcomes; WeixinShareAction reports FAILED through
 * it.
 */
package com.sankuai.android.share.interfaces;

/**
 * Told how a share on a channel ended.
 */
public interface OnShareListener {

    enum ShareStatus {
        COMPLETE, FAILED, CANCEL
    }

    void onShareResult(IShareBase.ShareType shareType, ShareStatus shareStatus);
}
