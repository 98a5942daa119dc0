/*
 * Holds one ShareService built from the context passed to init and forwards share requests and
 * platform checks to it. init must run first, because the lateinit field is otherwise unset.
 */
package com.zallerex.share

import android.app.Activity
import android.content.Context
import com.zallerex.share.impl.ShareImpl
import com.zallerex.share.model.ShareData

object ShareManager {

    private var context: Context? = null
    private lateinit var share: ShareService

    fun init(context: Context) {
        this.context = context
        this.share = ShareImpl(this.context!!)
    }

    fun share(ctx: Activity, shareData: ShareData, shareListener: ShareCallback) {
        share.setListener(shareListener)
        share.share(ctx, shareData)
    }

    fun isPlatformAvailable(ctx: Activity, share_media: SharePlat): Boolean {
        return share.isAvailable(ctx, share_media)
    }
}
