/*
 * Long-click listener that returns false, so the long click is not consumed.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import android.view.View

private object NoOpLongClickListener : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        return false
    }
}
