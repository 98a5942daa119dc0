/*
 * Offers a monthly card, with price, original price and card id taken from intent extras or saved
 * state. The price is shown, and the original price is shown struck through only when it is
 * higher. Buy opens payment method selection with this activity as the PayEventCallback, and a
 * RESULT_OK event moves on to the purchase success screen. "Later" forwards the same three values
 * to RegisterSuccessActivity. Both exits finish this screen.
 */
package com.zallerex.mobikeapp.activity.pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zallerex.android.getAppResources
import com.zallerex.common.proto.FrontEnd
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.activity.login.RegisterSuccessActivity
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.ToolbarConfig
import com.zallerex.mobikeapp.app.noShowTitleToolbarConfig
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.pay.activity.PaymentMethodSelectActivity
import com.zallerex.mobikeapp.pay.callback.PayEventCallback
import com.zallerex.mobikeapp.ui.i18ncopy.format

class BuyMonthlyCardActivity : ZallerexActivity(), View.OnClickListener, PayEventCallback {
    /**
     * These three values are written by submitText or checkOnSaveInstance and saved in
     * onSaveInstanceState under the same keys as the intent extras.
     */
    private var price = 0
    private var originPrice = 0
    private var cardId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_monthly_card)
        // Must run before bindPriceViews, which reads price and originPrice.
        submitText()
        bindPriceViews()
        bindButtons()
    }

    override fun onStart() {
        super.onStart()
        EventReporter.trackPage(FrontEnd.PageName.BUY_NONDEPOSIT_MONTHCARD_PAGE)
    }

    override fun getToolbarConfig(): ToolbarConfig {
        return noShowTitleToolbarConfig
    }

    private fun bindPriceViews() {
        val cardPrice = findViewById<TextView>(R.id.tv_monthly_card_price)
        cardPrice.text = getAppResources().getString(R.string.zallerex_ob_monthly_card_price, format(price.toLong()))!!
        // Shown only when strictly higher; for example price 1500 and originPrice 2000 show both
        // with 2000 struck through, while equal values hide the original.
        if (price < originPrice) {
            val originPriceView = findViewById<TextView>(R.id.tv_monthly_card_original_price)
            originPriceView.setVisibility(View.VISIBLE)
            originPriceView.text = getAppResources().getString(R.string.zallerex_ob_monthly_card_price, format(originPrice.toLong()))!!
            // Assigning paintFlags replaces any existing flags with strike-through alone.
            originPriceView.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            val originPriceView = findViewById<TextView>(R.id.tv_monthly_card_original_price)
            originPriceView.visibility = View.GONE
        }
    }

    private fun bindButtons() {
        val buyBtn = findViewById<Button>(R.id.btn_buy)
        buyBtn.setOnClickListener(this)
        val noBuyBtn = findViewById<Button>(R.id.btn_no_buy)
        noBuyBtn.setOnClickListener(this)
    }

    override fun initToolbar() {
        super.initToolbar()
        val actionBar = getSupportActionBar()
        actionBar?.setHomeAsUpIndicator(R.drawable.common_ab_close_black)
    }

    override fun onClick(v: View?) {
        // Each click looks up both buttons again and compares the clicked view against them.
        if (v == findViewById<Button>(R.id.btn_buy)) {
            // 立即购买
            EventReporter.trackPageEvent("BUY_NONDEPOSIT_MONTHCARD_BUTTON", FrontEnd.PageName.BUY_NONDEPOSIT_MONTHCARD_PAGE)
            // Passing this as the PayEventCallback routes the payment result to onEvent; cardId
            // fills three arguments and 5 is passed as given.
            startActivity(PaymentMethodSelectActivity.createIntent(this
                    , 5
                    , price.toLong()
                    , cardId
                    , cardId
                    , cardId
                    , getAppResources().getString(R.string.zallerex_ob_btn_buy_monthly_card)!!
                    , this ))
        } else if (v == findViewById<Button>(R.id.btn_no_buy)) {
            // 下次购买
            EventReporter.trackPageEvent("BUY_LATER_BUTTON", FrontEnd.PageName.BUY_NONDEPOSIT_MONTHCARD_PAGE)
            goToRegisterSuccess()
        }
    }

    private fun goToRegisterSuccess() {
        // Forwards the offer values unchanged and finishes so Back does not return to the offer.
        startActivity(RegisterSuccessActivity.createIntent(this, price, originPrice, cardId))
        finish()
    }

    override fun onEvent(orderId: String, resultCode: Int) {
        // Any other result code leaves the user on this screen to retry or choose later.
        if (Activity.RESULT_OK == resultCode) {
            startActivity(BuyMonthlyCardSuccessActivity.createIntent(this))
            finish()
        }
    }

    fun submitText() {
        // Missing extras default to 0, so both prices show as format(0) and the original price
        // stays hidden.
        price = getIntent().getIntExtra("price", 0)
        originPrice = getIntent().getIntExtra("originPrice", 0)
        cardId = getIntent().getStringExtra("cardId")
    }

    override fun checkOnSaveInstance(savedInstanceState: Bundle?) {
        super.checkOnSaveInstance(savedInstanceState)
        // Restores from the bundle when there is one, and otherwise rereads the intent extras.
        if (savedInstanceState != null) {
            price = savedInstanceState.getInt("price", 0)
            originPrice = savedInstanceState.getInt("originPrice", 0)
            cardId = savedInstanceState.getString("cardId", "")
        } else {
            submitText()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("price", price)
        outState.putInt("originPrice", originPrice)
        outState.putString("cardId", cardId)
    }

    companion object {

        /**
         * The extra keys must match the keys read in submitText.
         */
        fun createIntent(context: Context, price: Int, originPrice: Int, cardId: String): Intent {
            val intent = Intent(context, BuyMonthlyCardActivity::class.java)
            intent.putExtra("price", price)
            intent.putExtra("originPrice", originPrice)
            intent.putExtra("cardId", cardId)
            return intent
        }
    }
}
