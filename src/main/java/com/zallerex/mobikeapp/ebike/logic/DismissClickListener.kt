/*
 * A click listener that dismisses the given dialog, whichever view was clicked.
 */
package com.zallerex.mobikeapp.ebike.logic

import android.view.View
import com.zallerex.mobikeapp.widget.ZallerexDialog

private class DismissClickListener(private val dialog: ZallerexDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
