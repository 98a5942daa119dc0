/*
 * Fragment base that routes host-activity, Android-activity and progress-dialog access through the
 * enclosing ZallerexActivity. It also provides statistics helpers keyed by the fragment's own page
 * key and a deep-link-for-result flow with its own ActivityResultRouter. dispatchLinkForResult
 * registers callbacks that onActivityResult later consumes. Results not claimed by the router go
 * to the default fragment handling.
 */
package com.zallerex.mobikeapp.app

import android.app.Activity
import android.content.Intent
import com.meituan.android.common.statistics.Statistics
import com.meituan.android.common.statistics.utils.AppUtil
import com.zallerex.android.app.AndroidActivity
import com.zallerex.android.app.AndroidFragment
import com.zallerex.android.app.AppContext
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.app.theme.ProgressDialogs
import com.zallerex.mobikeapp.event.SnifferData
import com.zallerex.mobikeapp.event.SnifferReporter
import com.zallerex.mobikeapp.linkdispatch.ActivityResultRouter
import com.zallerex.mobikeapp.model.R

/**
 * Fragment counterpart of ZallerexActivity; it must be attached to a ZallerexActivity, or the casts in
 * getZallerexActivity and getModalUiProvider throw.
 */
abstract class ZallerexFragment : AndroidFragment(), ModalHost {

    override fun getHostActivity(): Activity {
        return getZallerexActivity()
    }

    override fun getAndroidActivity(): AndroidActivity {
        return getZallerexActivity()
    }

    open fun getZallerexActivity(): ZallerexActivity {
        // The cast throws ClassCastException when the fragment is hosted by any other activity
        // type.
        return super.getAndroidActivity() as ZallerexActivity
    }

    /**
     * Progress dialogs are shown through the host activity, not the fragment.
     */
    override val modalUiProvider: ProgressDialogs get() = getZallerexActivity()

    open val cid: String? = null
    open val pageMap: Map<String, Any?> = LinkedHashMap()

    open fun shouldTrackPage(): Boolean {
        return false
    }


    fun writeModelView(bid: String, cid: String? = null, extendsMap: Map<String, Any> = emptyMap()) {
        Statistics.getChannel().writeModelView(pageInfo, bid, transferActivityMap(extendsMap), cid ?: this.cid)
    }

    /**
     * The parameter order differs from writeModelView here and from the activity's writeModelClick
     * (extendsMap comes before cid), so positional calls are not interchangeable.
     */
    fun writeModelClick(bid: String, extendsMap: Map<String, Any> = emptyMap(), cid: String? = null) {
        Statistics.getChannel().writeModelClick(pageInfo, bid, transferActivityMap(extendsMap), cid ?: this.cid)
    }

    /**
     * Same "custom" wrapping as in the activity, but values may be null here.
     */
    fun transferActivityMap(map: Map<String, Any?>): Map<String, Map<String, Any?>> {
        return hashMapOf("custom" to map)
    }

    /**
     * Generated from the fragment itself, so fragment events carry a page key separate from the
     * host activity's.
     */
    val pageInfo: String by lazy {
        AppUtil.generatePageInfoKey(this)
    }

    private var linkActivityResult: ActivityResultRouter? = null

    override var isFragmentShow: Boolean = false

    /**
     * Same flow as in ZallerexActivity, but the fragment's own startActivityForResult is used, so
     * results come back to this fragment's onActivityResult.
     */
    override fun dispatchLinkForResult(path: String, title: String, requestCode: Int, activityResult: (resultCode: Int, data: Intent?) -> Boolean) {
        // The router is created on first use. A fragment that never dispatches a link leaves it
        // null, and onActivityResult then always defers to super.
        if (linkActivityResult == null) {
            linkActivityResult = ActivityResultRouter()
        }
        val it: ActivityResultRouter? = linkActivityResult
        if (it != null) {
            val pair = it.registerLink(path, title, requestCode, activityResult)
            if (pair != null) {
                val intent: Intent? = pair.second
                if (intent != null) {
                    if (intent.resolveActivity(AppContext.getContext().packageManager) != null) {
                        // Here the activity is started before the success report is sent, the
                        // reverse of the activity's order.
                        startActivityForResult(intent, pair.first)
                        SnifferReporter.reportSnifferDataSimple(SnifferData("zallerex_deeplink_open", "deeplink_open", "success"))
                    } else {
                        linkActivityResult?.removeCallback(pair.first)
                        SnifferReporter.reportSnifferData(SnifferData("zallerex_deeplink_open", "deeplink_open", "deeplink_cannot_open", path, "$path  $requestCode"))
                        showToast(R.string.zallerex_deeplink_dispatch_error)
                    }
                } else {
                    linkActivityResult?.removeCallback(pair.first)
                    SnifferReporter.reportSnifferData(SnifferData("zallerex_deeplink_open", "deeplink_open", "deeplink_cannot_open", path, "$path  $requestCode"))
                    showToast(R.string.zallerex_deeplink_dispatch_error)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A true result from the router means the result was consumed. Anything else, including a
        // null router, goes to the default fragment handling.
        if (linkActivityResult?.dispatchResult(requestCode, resultCode, data) == true) {
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
