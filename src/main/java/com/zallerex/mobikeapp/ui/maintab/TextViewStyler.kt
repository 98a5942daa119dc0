/*
 * Given any view, applies the medium font family and single-line mode if it is a TextView, then
 * removes its parent's background. A non-TextView is left untouched, and the parent is cleared
 * only when it is itself a View.
 */
package com.zallerex.mobikeapp.ui.maintab

import android.view.View
import android.widget.TextView
import com.zallerex.infrastructure.basic.MEDIUM_FAMILY
import com.zallerex.infrastructure.basic.setFontFamily

/** Styles a TextView and clears its parent's background */
internal object TextViewStyler : (View) -> Unit {
    override fun invoke(it: View) {
        styleTextView(it)
    }

    private fun styleTextView(it: View) {
        (it as? TextView)?.let {
            it.setFontFamily(MEDIUM_FAMILY)
            it.setSingleLine()
            (it.parent as? View)?.setBackgroundDrawable(null)
        }
    }
}
