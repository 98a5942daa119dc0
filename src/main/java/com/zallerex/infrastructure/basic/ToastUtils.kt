/*
 * Toast helpers that post to the main thread, resolve string resources and show a short or long
 * toast offset 80dp vertically from the gravity edge, installing ToastHelper's safe handler on
 * each toast first.
 */
package com.zallerex.infrastructure.basic

import android.view.Gravity
import android.widget.Toast
import com.zallerex.android.app.AppContext.context
import com.zallerex.android.density
import com.zallerex.android.os.runOnMainThread
import com.zallerex.android.appResources

fun showToast(resId: Int) {
    runOnMainThread { showToast(resId, false) }
}

fun showToast(message: String?) {
    runOnMainThread { showToast(message, false) }
}

fun showToast(resId:Int, isLong: Boolean) {
    runOnMainThread { showToast(appResources.getString(resId)!!, isLong) }
}

fun showToast(resId:Int, gravity:Int) {
    runOnMainThread {  showToast(appResources.getString(resId)!!, false, gravity)}
}

fun showToast(text: String?, isLong: Boolean, gravity: Int = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL) {
    runOnMainThread {
        // Null or blank text shows nothing.
        if (text.isNullOrBlank())
            return@runOnMainThread
        val toast = Toast.makeText(context, text, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
        ToastHelper.installSafeHandler(toast)
        // At density 2 the offset is (160 + 0.5).toInt() = 160 px.
        toast.setGravity(gravity, 0, (80 * density + 0.5f).toInt())
        toast.show()
    }
}

/**
 * Installs [ToastHelper]'s safe handler on the toast.
 */
fun fix(toast: Toast) {
    ToastHelper.installSafeHandler(toast)
}
