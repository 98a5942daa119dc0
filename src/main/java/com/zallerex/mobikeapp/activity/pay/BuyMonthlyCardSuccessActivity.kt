/*
 * Shows the screen after a monthly card purchase, with one start button. Tapping it logs an event,
 * opens HelpCardActivity with the argument 4 and finishes this screen.
 */
package com.zallerex.mobikeapp.activity.pay

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.zallerex.common.proto.FrontEnd
import com.zallerex.mobikeapp.HelpCardActivity
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.ToolbarConfig
import com.zallerex.mobikeapp.app.noShowTitleToolbarConfig
import com.zallerex.mobikeapp.event.EventReporter

class BuyMonthlyCardSuccessActivity : ZallerexActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_monthly_card_success)
        submitText()
    }

    override fun onStart() {
        super.onStart()
        EventReporter.trackPage(FrontEnd.PageName.DR_MEMBERSHIP_BUY_SUCCESS_PAGE)
    }

    override fun getToolbarConfig(): ToolbarConfig {
        return noShowTitleToolbarConfig
    }

    private fun submitText() {
        // This only wires the button; the non-null assertion throws if the layout lacks
        // btn_start_ride.
        val startBtn = findViewById<Button>(R.id.btn_start_ride)!!
        startBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                EventReporter.trackPageEvent("START_BUTTON", FrontEnd.PageName.DR_MEMBERSHIP_BUY_SUCCESS_PAGE)
                startActivity(HelpCardActivity.createIntent(this@BuyMonthlyCardSuccessActivity, 4))
                // Finishing means Back from the help card does not return to this success screen.
                finish()
            }
        })
    }

    override fun initToolbar() {
        super.initToolbar()
        val actionBar = getSupportActionBar()
        actionBar?.setHomeAsUpIndicator(R.drawable.common_ab_close_black)
    }

    companion object {

        fun createIntent(context: Context): Intent {
            // Takes no extras, so the screen shows the same content for every purchase.
            return Intent(context, BuyMonthlyCardSuccessActivity::class.java)
        }
    }

}
