/*
 * Handles a tap on the agreement text of the e-bike unlock confirm screen: it records a click
 * event tagged with the current user id through the activity's writeModelClick, then opens the
 * model's unlockProtocolUrl in a web page with an empty title.
 */
package com.zallerex.mobikeapp.ebike.ui

import android.view.View
import android.widget.TextView
import com.zallerex.mobikeapp.data.EBikeProtocolModel
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import zallerex.android.common.base.toWeb
import zallerex.android.common.services.ServiceLocator

internal class AgreementClickListener(private val model: EBikeProtocolModel,
                                      private val view: TextView,
                                      private val activity: EbikeUnlockConfirmActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.run { writeModelClick("b_mobaidanche_SPOCK_UNLOCK_PAGE_AGREEMENT_READ_mc",
                extendsMap = mapOf("action_type" to "CLICK", "entity_type" to "BUTTON", "biz_type" to "SPOCK",
                        "userid" to ServiceLocator.getInstance().getAccountService().getUserId())) }
        // The URL is read at click time, so it reflects the model's value when tapped, not when
        // the listener was built.
        val url = model.unlockProtocolUrl
        toWeb(BaseWebViewActivity.createIntent(title = "", url = url), activity)
    }
}
