/*
 * Shows the screen after a successful registration, with a button to start riding and a tappable
 * line offering a monthly card. The price, original price and card id come in as intent extras set
 * by createIntent, are kept across instance-state saves and are passed unchanged to
 * BuyMonthlyCardActivity. Each action finishes this screen after launching the next one. Page
 * views and the start button press are reported through EventReporter.
 */
package com.zallerex.mobikeapp.activity.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.Button
import android.widget.TextView
import com.zallerex.common.proto.FrontEnd
import com.zallerex.mobikeapp.HelpCardActivity
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.activity.pay.BuyMonthlyCardActivity
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.ToolbarConfig
import com.zallerex.mobikeapp.app.noShowTitleToolbarConfig
import com.zallerex.mobikeapp.event.EventReporter

class RegisterSuccessActivity : ZallerexActivity() {

    companion object {
        private const val KEY_PRICE = "price"
        private const val KEY_ORIGIN_PRICE = "originPrice"
        private const val CARD_ID = "cardId"
        /**
         * The same keys are read in readIntentExtras and onSaveInstanceState, so a rename must
         * change all three places.
         */
        fun createIntent(context: Context, price: Int, originPrice: Int, cardId: String): Intent {
            return Intent(context, RegisterSuccessActivity::class.java).apply {
                putExtra(KEY_PRICE, price)
                putExtra(KEY_ORIGIN_PRICE, originPrice)
                putExtra(CARD_ID, cardId)
            }
        }
    }

    /**
     * A missing extra or saved value leaves 0 or an empty string.
     */
    private var price = 0
    private var originPrice = 0
    private var cardId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_success)
        readIntentExtras()
        initViews()
    }

    override fun getToolbarConfig(): ToolbarConfig = noShowTitleToolbarConfig

    override fun onStart() {
        super.onStart()
        // Reported on every onStart, so coming back to this screen counts as another view.
        EventReporter.trackPage(FrontEnd.PageName.NONDEPOIST_PAYG_SUCCESS_PAGE)
    }

    private fun initViews() {
        findViewById<Button>(R.id.btn_start_ride).setOnClickListener {
            EventReporter.trackPageEvent("START_BUTTON", FrontEnd.PageName.NONDEPOIST_PAYG_SUCCESS_PAGE)
            startActivity(HelpCardActivity.newIntent(this, 4))
            finish()
        }

        bindMonthlyCardText()
    }

    private fun bindMonthlyCardText() {
        // Builds one line made of the hint text, a space and then the button text, each in its own
        // color.
        val recommend = getString(R.string.zallerex_ob_tip_recommend)
        val button = getString(R.string.zallerex_ob_btn_buy_monthly_card)
        val ss = SpannableStringBuilder()
        val colorHint = resources.getColor(R.color.buy_monthly_card_hint_color)
        val colorButton = resources.getColor(R.color.buy_monthly_card_color)
        ss.append("$recommend ")
        // The span covers only the hint, so the appended space stays uncolored; a 10-character
        // hint spans 0 to 10.
        ss.setSpan(ForegroundColorSpan(colorHint), 0, recommend.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        ss.append(button)
        // The span is counted back from the end. With the 11-character prefix and a 6-character
        // button, the length is 17 and the span runs from 11 to 17.
        ss.setSpan(ForegroundColorSpan(colorButton), ss.length - button.length, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_buy_monthly_card).text = ss
        // The whole text view is clickable, not just the colored button part.
        findViewById<TextView>(R.id.tv_buy_monthly_card).setOnClickListener {
            startActivity(BuyMonthlyCardActivity.createIntent(this, price, originPrice, cardId))
            finish()
        }
    }

    override fun initToolbar() {
        super.initToolbar()
        supportActionBar?.setHomeAsUpIndicator(R.drawable.common_ab_close_black)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These go under the same keys as the intent extras, so checkOnSaveInstance can read them
        // back.
        outState.putInt(KEY_PRICE, price)
        outState.putInt(KEY_ORIGIN_PRICE, originPrice)
        outState.putString(CARD_ID, cardId)
    }

    /**
     * Restores the saved values when a bundle exists; with no bundle it falls back to the intent
     * extras.
     */
    override fun checkOnSaveInstance(savedInstanceState: Bundle?) {
        super.checkOnSaveInstance(savedInstanceState)
        savedInstanceState?.apply {
            price = getInt(KEY_PRICE, 0)
            originPrice = getInt(KEY_ORIGIN_PRICE, 0)
            cardId = getString(CARD_ID, "")
        } ?: readIntentExtras()
    }

    private fun readIntentExtras() {
        price = intent.getIntExtra(KEY_PRICE, 0)
        originPrice = intent.getIntExtra(KEY_ORIGIN_PRICE, 0)
        // getStringExtra returns null when the extra is absent, in which case cardId falls back
        // to an empty string.
        cardId = intent.getStringExtra(CARD_ID) ?: ""
    }
}
