/*
 * Shares a link from an Activity through ShareManager after checking that the target app is
 * installed, showing a toast instead when it is not. For WEIXIN the chat title and text are used;
 * every other platform gets the moment text as both title and content. Any exception thrown is
 * reported to the listener as onFailed.
 */
package com.zallerex.mobikeapp.adx

import android.app.Activity
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.share.ShareCallback
import com.zallerex.share.ShareManager
import com.zallerex.share.ShareType
import com.zallerex.share.SharePlat
import com.zallerex.share.model.ShareData
import com.zallerex.share.utils.ShareImageSaver

/**
 * 分享
 */
fun Activity.performShare(
    platform: SharePlat, listener: ShareCallback,
    shareUrl: String, shareIcon: String, shareTitle: String, shareChatText: String, shareMomentText: String
) {
    try {
        if (!ShareImageSaver.isPlatformAvailable(this, platform)) {
            showToast(R.string.zallerex_app_not_install)
        } else {
            ShareData.Builder()
                .withPlatform(platform)
                .withType(ShareType.DEFAULT)
                .withTitle(if (platform != SharePlat.WEIXIN) shareMomentText else shareTitle)
                .withContent(if (platform != SharePlat.WEIXIN) shareMomentText else shareChatText)
                .withUrl(shareUrl)
                .build()
                .apply {
                    // this@performShare is the Activity, while the plain this inside apply is the
                    // built ShareData.
                    ShareManager.share(this@performShare, this, listener)
                }

        }
    } catch (pe: Exception) {
        listener.onFailed(platform)
    }
}
