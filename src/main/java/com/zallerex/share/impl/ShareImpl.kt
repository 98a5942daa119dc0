/*
 * Turns a ShareData request into a ShareBaseBean, hands it to ShareHelper, and relays the result
 * to the caller's ShareCallback. Platforms are translated both ways between SharePlat and
 * IShareBase.ShareType by the two private extensions at the end. The callback lives in a single
 * field: setListener must come before share, and each result clears it, so every new share needs
 * its own setListener call.
 */
package com.zallerex.share.impl

import android.app.Activity
import android.content.Context
import com.zallerex.share.R
import com.zallerex.share.SharePlat
import com.zallerex.share.ShareCallback
import com.zallerex.share.ShareService
import com.zallerex.share.ShareType
import com.zallerex.share.model.ShareData
import com.zallerex.share.utils.ShareImageSaver
import com.sankuai.android.share.bean.ShareBaseBean
import com.sankuai.android.share.interfaces.IShareBase
import com.sankuai.android.share.interfaces.OnShareListener
import com.sankuai.android.share.util.ShareAppUtil
import com.sankuai.android.share.util.ShareHelper

class ShareImpl(private val context: Context) : ShareService {

    /**
     * This is the callback for the current share only; while it is null, results are dropped by
     * the safe calls below.
     */
    private var listener: ShareCallback? = null

    private val shareListener = object : OnShareListener {
        // A null status returns early and leaves the listener set; each of the three statuses maps
        // the reported type back to a SharePlat before notifying.
        override fun onShareResult(type: IShareBase.ShareType?, status: OnShareListener.ShareStatus?) {
            when (status ?: return) {
                OnShareListener.ShareStatus.COMPLETE -> {
                    listener?.onComplete(type.toSharePlat())
                }
                OnShareListener.ShareStatus.FAILED -> {
                    listener?.onFailed(type.toSharePlat())
                }
                OnShareListener.ShareStatus.CANCEL -> {
                    listener?.onCancel(type.toSharePlat())
                }
            }
            // This runs after every branch, so a second result for the same share reaches no
            // callback.
            listener = null // clear once the share has finished
        }
    }

    override fun setListener(listener: ShareCallback) {
        this.listener = listener
    }

    override fun share(ctx: Activity, shareData: ShareData) {
        val shareDataBean = ShareBaseBean("", "")

        // A missing platform defaults to WEIXIN, so the request goes out as WEIXIN_FRIEDN.
        val platform = shareData.platform ?: SharePlat.WEIXIN
        val shareType = platform.toShareType()
        when (shareData.type) {
            ShareType.DEFAULT -> {
                // With no image URL, the bundled share_default drawable is saved through
                // ShareImageSaver and the saved result is used as imgUrl, so a default share still
                // carries an image.
                if (shareData.image?.img.isNullOrEmpty()) {
                    shareDataBean.localImage = false
                    shareDataBean.imgUrl = ShareImageSaver.saveResource(ctx, R.drawable.share_default)
                } else {
                    shareDataBean.localImage = false
                    shareDataBean.imgUrl = shareData.image?.img
                }

                // Content is copied only together with url, so a share with text but no link sends
                // just the title.
                if (shareData.url.isNullOrEmpty()) {
                    shareDataBean.title = shareData.title
                } else {
                    shareDataBean.title = shareData.title
                    shareDataBean.url = shareData.url
                    shareDataBean.content = shareData.content
                }

                ShareHelper.share(ctx, shareType, shareDataBean, shareListener)
            }
            ShareType.IMAGE -> {
                // Image sources are tried in order: the image URL, then a bitmap saved through
                // ShareImageSaver, then the share_default drawable. For example, type IMAGE with
                // no image set at all takes the last path.
                if (shareData.image?.img.isNullOrEmpty()) {
                    if (shareData.image?.bitmap != null) {
                        shareDataBean.run {
                            localImage = false
                            url = ""
                            imgUrl = ShareImageSaver.saveBitmap(ctx, shareData.image?.bitmap)
                        }
                    } else {
                        shareDataBean.run {
                            localImage = false
                            url = ""
                            imgUrl = ShareImageSaver.saveResource(ctx, R.drawable.share_default)
                        }
                    }
                } else {
                    shareDataBean.localImage = false
                    shareDataBean.imgUrl = shareData.image?.img
                }

                ShareHelper.share(ctx, shareType, shareDataBean, shareListener)
            }
            ShareType.MINI -> {
                // Unlike the other branches, a missing mini-program image saves no default
                // drawable and leaves imgUrl as the bean was constructed.
                if (!shareData.miniProgram?.miniShareImage?.img.isNullOrEmpty()) {
                    shareDataBean.localImage = false
                    shareDataBean.imgUrl = shareData.miniProgram?.miniShareImage?.img
                }
                // Title and description come from miniProgram, not from ShareData.title or
                // content, and url is a constant here rather than ShareData.url.
                shareDataBean.run {
                    title = shareData.miniProgram?.title
                    url = "https://www.company.example/cn/"
                    content = shareData.miniProgram?.description
                }

                // Both values are null when miniProgram was never set.
                shareDataBean.miniProgramId = shareData.miniProgram?.userName
                shareDataBean.setMiniProgramPath(shareData.miniProgram?.path)
                ShareHelper.share(ctx, shareType, shareDataBean, shareListener)
            }
        }

    }

    /**
     * QQ and QZONE share one ShareAppUtil check, both WEIXIN types share another, and SINA_WEIBO
     * has a third; any other type falls back to the WEIXIN check.
     */
    override fun isAvailable(ctx: Activity, sharePlat: SharePlat): Boolean {
        return when (sharePlat.toShareType()) {
            IShareBase.ShareType.QZONE, IShareBase.ShareType.QQ -> ShareAppUtil.isEnabledFor512(ctx)
            IShareBase.ShareType.WEIXIN_CIRCLE, IShareBase.ShareType.WEIXIN_FRIEDN -> ShareAppUtil.isEnabledFor128(ctx)
            IShareBase.ShareType.SINA_WEIBO -> ShareAppUtil.isEnabledFor1(ctx)
            else -> ShareAppUtil.isEnabledFor128(ctx)
        }
    }
}

/**
 * Any SharePlat not listed maps to WEIXIN_FRIEDN; for example, MOMENT gives WEIXIN_CIRCLE.
 */
private fun SharePlat.toShareType() = when (this) {
    SharePlat.WEIXIN -> IShareBase.ShareType.WEIXIN_FRIEDN
    SharePlat.MOMENT -> IShareBase.ShareType.WEIXIN_CIRCLE
    SharePlat.QQ -> IShareBase.ShareType.QQ
    SharePlat.QZONE -> IShareBase.ShareType.QZONE
    SharePlat.SINA -> IShareBase.ShareType.SINA_WEIBO
    else -> IShareBase.ShareType.WEIXIN_FRIEDN
}

/**
 * Null or unknown types report WEIXIN, so callbacks never receive a null platform.
 */
private fun IShareBase.ShareType?.toSharePlat() = when (this) {
    IShareBase.ShareType.WEIXIN_FRIEDN -> SharePlat.WEIXIN
    IShareBase.ShareType.WEIXIN_CIRCLE -> SharePlat.MOMENT
    IShareBase.ShareType.QQ -> SharePlat.QQ
    IShareBase.ShareType.QZONE -> SharePlat.QZONE
    IShareBase.ShareType.SINA_WEIBO -> SharePlat.SINA
    null -> SharePlat.WEIXIN
    else -> SharePlat.WEIXIN
}
