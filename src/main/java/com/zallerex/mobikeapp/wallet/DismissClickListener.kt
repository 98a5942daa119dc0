/*
 * Shared dialog button listener that dismisses whichever dialog invoked it.
 */
package com.zallerex.mobikeapp.wallet

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
