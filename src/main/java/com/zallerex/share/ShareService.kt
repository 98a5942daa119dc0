/*
 * An interface only: results reach the ShareCallback passed to setListener, and both share and
 * isAvailable take an Activity.
 */
package com.zallerex.share

import android.app.Activity
import com.zallerex.share.model.ShareData

/**
 * Shares content to the social platforms and tells whether a platform's app is there.
 */
interface ShareService {
    fun setListener(listener: ShareCallback)

    fun share(ctx: Activity, shareData: ShareData)

    fun isAvailable(ctx: Activity, sharePlat: SharePlat): Boolean
}
