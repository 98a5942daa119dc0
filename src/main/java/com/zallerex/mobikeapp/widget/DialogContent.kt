/*
 * Supplies, on request, the view placed inside a bottom float dialog.
 */
package com.zallerex.mobikeapp.widget

import android.view.View

/**
 * Extra content a bottom float dialog shows between its text and its buttons.
 */
interface DialogContent {
    fun createView(): View
}
