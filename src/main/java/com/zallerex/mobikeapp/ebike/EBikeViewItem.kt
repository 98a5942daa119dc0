/*
 * Holds display text, a click handler and an optional enabled flag, while each subclass decides
 * whether it applies to an EBikeHintManager.
 */
package com.zallerex.mobikeapp.ebike

import android.view.View

abstract class EBikeViewItem {
    var label: String = ""
    var description: String = ""
    var clickListener: (View) -> Unit = ViewClickNoOp
    var enabled: Boolean? = null

    abstract fun matches(manager: EBikeHintManager): Boolean
}
