/*
 * Base item whose subclasses decide which HomeBannerSelector they accept; text, selection and
 * click handler can be changed.
 */
package com.zallerex.mobikeapp.ui.home

import android.view.View

abstract class HomeItem {
    abstract fun accepts(selector: HomeBannerSelector): Boolean

    var selected: Boolean? = null
    var title: String = ""
    var subtitle: String = ""
    /**
     * Defaults to a handler that does nothing.
     */
    var onClick: (View) -> Unit = NoOpClickListener
    private object NoOpClickListener : (View) -> Unit {
        override fun invoke(p1: View) {

        }
    }
}
