/*
 * Click handler for the riding panel's charge-rule label: each click builds a web view intent for
 * the stored URL and starts it through the riding layout object.
 */
package com.zallerex.mobikeapp.ui.home

import android.view.View
import com.zallerex.mobikeapp.data.RidingState
import com.zallerex.mobikeapp.databinding.RidingSectionBinding
import com.zallerex.mobikeapp.web.BaseWebViewActivity

/**
 * showRiding creates one per Riding update, and only when the charge-rule description and URL are
 * both non-empty.
 */
internal class ChargeRuleClickListener(private val url: String,
                                       private val meter: RidingSectionBinding,
                                       private val layout: RidingLayoutLogic,
                                       private val riding: RidingState.Riding) : View.OnClickListener {
    override fun onClick(view: View) {
        // The rule page is opened from the URL with an empty title.
        layout.startActivity(BaseWebViewActivity.createIntent("", url))
    }
}
