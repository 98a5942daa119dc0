/*
 * Launches intents so that failure comes back as false instead of an exception. The object does
 * the work, and ActivityLauncher and the top-level functions only forward to it, reordering or
 * narrowing the arguments.
 */
package zallerex.android.common.base

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent

/**
 * Starts a screen's intent without letting a missing or refused target crash the caller.
 */
object ActivityStarter {

    /**
     * Starts the intent from the context; a context that is not an activity starts it in a new
     * task. Returns false for a null intent, or when no screen takes it or the target refuses.
     */
    @JvmStatic
    fun startActivity(intent: Intent?, context: Context): Boolean {
        // A null intent returns false before any flag is touched.
        intent ?: return false
        if (context !is Activity) {
            // Starting a screen from a non-activity context without this flag throws, and that
            // error is not one of the two caught below. The flag stays set on the caller's intent
            // object.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        } catch (e: SecurityException) {
            false
        }
    }
}

object ActivityLauncher {
    @JvmStatic
    fun start(intent: Intent?, activity: Activity): Boolean = ActivityStarter.startActivity(intent, activity)
}

fun startActivitySafely(intent: Intent?, activity: Activity): Boolean = ActivityStarter.startActivity(intent, activity)

/**
 * The only forwarder taking any Context rather than an Activity, so it alone can reach the
 * new-task branch.
 */
fun startIntent(context: Context, intent: Intent?): Boolean = ActivityStarter.startActivity(intent, context)

fun toWeb(intent: Intent?, activity: Activity): Boolean = ActivityStarter.startActivity(intent, activity)
