/*
 * Default click listener for EBikeViewItem that ignores the clicked view.
 */
package com.zallerex.mobikeapp.ebike

import android.view.View

object ViewClickNoOp : (View) -> Unit {
    override fun invoke(view: View) {
        onViewClick(view)
    }

    fun onViewClick(view: View) {
    }
}
