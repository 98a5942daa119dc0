/*
 * Holds the bar's root view, message text and action button for StateBarPresenter.
 */
package com.zallerex.mobikeapp.statebar

import android.view.View
import android.widget.TextView

class StateBarViews(
    val root: View,
    val text: TextView,
    val action: TextView
)
