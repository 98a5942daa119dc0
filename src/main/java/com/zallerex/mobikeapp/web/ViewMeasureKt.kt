/*
 * Measures a view with unspecified width and height specs, so it takes its natural size.
 */
package com.zallerex.mobikeapp.web

import android.view.View
import android.view.View.MeasureSpec.UNSPECIFIED
import android.view.View.MeasureSpec.makeMeasureSpec

fun View.measureWidthAndHeight() {
    measure(makeMeasureSpec(0, UNSPECIFIED), makeMeasureSpec(0, UNSPECIFIED))
}
