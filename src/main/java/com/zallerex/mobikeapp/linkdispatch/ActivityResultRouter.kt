/*
 * Runs a link through LinkDispatcher and, when it reports code 0, keeps the caller's result
 * callback under the request code so a later dispatchResult can invoke it. Each callback runs at
 * most once, because it is removed after it returns.
 */
package com.zallerex.mobikeapp.linkdispatch

import android.content.Intent
import android.util.SparseArray

class ActivityResultRouter {

    private val pendingCallbacks = SparseArray<(Int, Intent?) -> Boolean>()

    fun dispatchResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // A request code with no registered callback returns false and leaves the map untouched.
        pendingCallbacks[requestCode]?.let { callback ->
            val result = callback(resultCode, data)
            // Removal happens only after the callback returns, so a callback that throws stays
            // registered.
            pendingCallbacks.remove(requestCode)
            return result
        }
        return false
    }

    fun registerLink(path: String, title: String = "", requestCode: Int,
                     activityResult: (code:Int,intent:Intent?) -> Boolean,
                     silent: Boolean = false, fromInternal: Boolean = false,
                     builder: (((path:String,title:String)->Intent?))? = null): Pair<Int,Intent?> {

        var result:Pair<Int,Intent?>? = null
        // Folds the code into a smaller range, e.g. 70000 becomes 4465. A negative code stays
        // negative. A second registration under the same folded code replaces the earlier
        // callback.
        val requestCode = requestCode % 65535
        // blockingGet blocks the calling thread until the dispatcher's Single emits.
        val disposeResult = LinkDispatcher.dispatch(path, title, silent, fromInternal, builder).blockingGet()
        if (disposeResult.code == 0) {
            pendingCallbacks.put(requestCode, activityResult)
            result = requestCode to disposeResult.intent
        }else{
            result = requestCode to null
        }
        return result
    }

    infix fun removeCallback(requestCode: Int) {
        pendingCallbacks.remove(requestCode)
    }

}
