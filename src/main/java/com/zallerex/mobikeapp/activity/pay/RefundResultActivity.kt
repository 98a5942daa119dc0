/*
 * Fills a fixed layout from two extras and offers a single button that closes the screen.
 */
package com.zallerex.mobikeapp.activity.pay

import android.os.Bundle
import android.widget.TextView
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.ZallerexActivity

/**
 * The outcome of a deposit refund outside the home country: the server's message and the amount
 * the refund page passed on ("refund_message", "refund_amount").
 */
class RefundResultActivity : ZallerexActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refund_result)
        // A missing message shows as empty text rather than "null".
        findViewById<TextView>(R.id.tv_refund_message)!!.text = intent.getStringExtra("refund_message") ?: ""
        // A missing amount shows as 0. The amount has to be sent as an int extra, because
        // getIntExtra returns the default for a value of another type.
        findViewById<TextView>(R.id.tv_refund_amount)!!.text = intent.getIntExtra("refund_amount", 0).toString()
        // The done button only finishes; no result is set for the caller.
        findViewById<TextView>(R.id.btn_refund_done)!!.setOnClickListener { finish() }
    }
}
