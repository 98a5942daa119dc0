/*
 * Extension functions on Activity that turn a link into a started activity and report the outcome
 * as sniffer events. dispatchDeepLink routes a Uri itself by scheme and host. dispatchLink and
 * dispatchLinkForResult hand a path to LinkDispatcher, block for its result and start an intent
 * only when the result code is 0. The ActivityLinkDispatcher object offers the same three
 * functions as static methods that take the activity as a parameter, for Java callers.
 */
package com.zallerex.mobikeapp.linkdispatch

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.zallerex.android.app.AppContext
import com.zallerex.mobikeapp.event.SnifferData
import com.zallerex.mobikeapp.event.SnifferReporter
import zallerex.android.common.base.ActivityStarter
import zallerex.android.common.services.ServiceLocator

/**
 * Common协议分发
 * @param uri           协议
 * @param onBridge      处理H5js协议
 */
fun Activity.dispatchDeepLink(uri: Uri, onBridge: ((uri: Uri) -> Unit)?) {
    // Only the "zallerex" and "imeituan" schemes get special handling; any other scheme is opened
    // with a plain ACTION_VIEW intent.
    val host = uri.host
    if (uri.scheme == "zallerex") {
        // Unknown hosts under the "zallerex" scheme fall through the when and do nothing.
        when (host) {
            "home" -> {
                // The navigator's router resolves the full uri, and ActivityStarter starts the
                // result from this activity.
                ActivityStarter.startActivity(ServiceLocator.navigator.router.resolve(uri), this)
            }
            "action" -> {
                // The returned Single is not subscribed here, so any work that only runs on
                // subscription is not triggered by this call.
                WxMiniProgramDispatcher.handleUri(uri)
            }
            "bridge" -> {
                // When onBridge is null, "bridge" links are silently ignored.
                onBridge?.invoke(uri)
            }
        }

    } else if (uri.scheme == "imeituan") {
        // Any exception from startActivity is caught, such as ActivityNotFoundException when no
        // installed app handles the uri, so a bad link does not crash the caller.
        try {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // NEW_TASK is added so the target app starts in its own task rather than on top of
            // this activity's stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            // Success is reported only after startActivity returns, so a failed launch reports
            // only the failure event.
            SnifferReporter.reportSnifferDataSimple(SnifferData("zallerex_deeplink_open", "deeplink_open", "success"))
        } catch (e: Exception) {
            // The failure event carries the uri in both of its last two fields.
            SnifferReporter.reportSnifferData(SnifferData("zallerex_deeplink_open","deeplink_open","deeplink_cannot_open",uri.toString(),uri.toString()))
            // Only this branch also reports the exception through AppContext; the generic branch
            // below reports just the sniffer event.
            AppContext.getInstance().reportError(e)
        }
    } else {
        try {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Success is reported before startActivity, so a launch that then throws reports both
            // success and failure.
            SnifferReporter.reportSnifferDataSimple(SnifferData("zallerex_deeplink_open", "deeplink_open", "success"))
            startActivity(intent)
        } catch (e: Exception) {
            SnifferReporter.reportSnifferData(SnifferData("zallerex_deeplink_open","deeplink_open","deeplink_cannot_open",uri.toString(),uri.toString()))
        }
    }

}

/**
 * Returns true only when the dispatch result code is 0 and ActivityStarter reports the intent as
 * started; a null intent counts as not launched.
 */
fun Activity.dispatchLink(path: String, title: String = "", silent: Boolean = false, fromInternal: Boolean = false, builder: ((String,String)->Intent?)? = null): Boolean {
    // The blocking call waits for the dispatch result on the calling thread.
    val disposeResult = LinkDispatcher.dispatch(path, title, silent, fromInternal, builder).blockingGet()
    // A non-zero code returns false without starting anything or reporting an event.
    if (disposeResult.code == 0) {
        // ActivityStarter.startActivity tells whether the start went through. A null intent
        // becomes false, which is then reported as cannot-open with the path.
        val launched = disposeResult.intent?.let { ActivityStarter.startActivity(it, this) } ?: false
        if (launched) {
            SnifferReporter.reportSnifferDataSimple(SnifferData("zallerex_deeplink_open","deeplink_open","success"))
        } else {
            SnifferReporter.reportSnifferData(SnifferData("zallerex_deeplink_open","deeplink_open","deeplink_cannot_open",path,path))
        }
        return launched;
    } else {
        return false;
    }
}

/**
 * Same flow as dispatchLink, but starts the intent for a result with the given requestCode.
 */
fun Activity.dispatchLinkForResult(path: String, title: String = "", silent: Boolean = false, fromInternal: Boolean = false, requestCode: Int, builder: ((String,String)->Intent?)? = null): Boolean {
    val disposeResult = LinkDispatcher.dispatch(path, title, silent, fromInternal, builder).blockingGet()
    if (disposeResult.code == 0) {
        // Starts as false so that a throw from startActivityForResult returns false.
        var launched = false
        try {
            disposeResult.intent?.let {
                // Success is reported before starting, so a start that throws reports both success
                // and cannot-open.
                SnifferReporter.reportSnifferDataSimple(SnifferData("zallerex_deeplink_open","deeplink_open","success"))
                startActivityForResult(it, requestCode)
            }
            // This is set even when the intent is null, so code 0 with no intent still returns
            // true.
            launched = true
        } catch (e: Exception) {
            SnifferReporter.reportSnifferData(SnifferData("zallerex_deeplink_open","deeplink_open","deeplink_cannot_open",path,path))
        }
        return launched
    } else {
        return false
    }
}

/**
 * The dispatch functions above, called with the activity as the first argument.
 */
object ActivityLinkDispatcher {
    @JvmStatic
    fun dispatchDeepLink(activity: Activity, uri: Uri, onBridge: ((uri: Uri) -> Unit)?) = activity.dispatchDeepLink(uri, onBridge)

    @JvmStatic
    @JvmOverloads
    fun dispatchLink(activity: Activity, path: String, title: String? = "", silent: Boolean = false, fromInternal: Boolean = false, builder: ((String, String) -> Intent?)? = null): Boolean =
        activity.dispatchLink(path, title ?: "", silent, fromInternal, builder)

    @JvmStatic
    fun dispatchLinkForResult(activity: Activity, path: String, title: String = "", silent: Boolean = false, fromInternal: Boolean = false, requestCode: Int, builder: ((String, String) -> Intent?)? = null): Boolean =
        activity.dispatchLinkForResult(path, title, silent, fromInternal, requestCode, builder)
}
