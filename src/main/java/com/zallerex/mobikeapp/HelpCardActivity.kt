/*
 * Shows one help card chosen by an intent extra: onCreate maps the card code to a title and a
 * content string, shows the optional number, and makes the single button close the screen. The
 * companion builds the intents, and every builder goes through createIntent(context), so an intent
 * without extras yields the general card.
 */
package com.zallerex.mobikeapp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zallerex.mobikeapp.app.ZallerexActivity

/**
 * A help card: a short guide for one step of riding, closed with its button.
 */
class HelpCardActivity : ZallerexActivity() {

    companion object {
        /** How to ride, shown after signing up or buying a card. */
        const val CARD_RIDE = 4
        /** Parking inside a marked parking spot. */
        const val CARD_MPL = 5
        /** Parking the bike properly when the ride ends. */
        const val CARD_PARK = 6

        private const val EXTRA_CARD = "help_card"
        private const val EXTRA_NUMBER = "help_card_number"

        /** The general help card. */
        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, HelpCardActivity::class.java)

        @JvmStatic
        fun createIntent(context: Context, card: Int): Intent = newIntent(context, card)

        /**
         * number, when given, is shown on the card.
         */
        @JvmStatic
        @JvmOverloads
        fun newIntent(context: Context, card: Int, number: Int = 0): Intent =
            createIntent(context).putExtra(EXTRA_CARD, card).putExtra(EXTRA_NUMBER, number)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cards_dialog)
        // Any code other than 4, 5 or 6, including the 0 of an intent without the extra, falls
        // back to the general card.
        val (title, content) = when (intent.getIntExtra(EXTRA_CARD, 0)) {
            CARD_RIDE -> R.string.zallerex_help_card_ride_title to R.string.zallerex_help_card_ride_content
            CARD_MPL -> R.string.zallerex_help_card_mpl_title to R.string.zallerex_help_card_mpl_content
            CARD_PARK -> R.string.zallerex_help_card_park_title to R.string.zallerex_help_card_park_content
            else -> R.string.zallerex_help_card_help_title to R.string.zallerex_help_card_help_content
        }
        findViewById<TextView>(R.id.card_title)!!.setText(title)
        findViewById<TextView>(R.id.card_content)!!.setText(content)
        val number = intent.getIntExtra(EXTRA_NUMBER, 0)
        val numberView = findViewById<TextView>(R.id.card_number)!!
        // Only a positive number is shown; 0 (the default) and negative numbers hide the view.
        numberView.visibility = if (number > 0) View.VISIBLE else View.GONE
        numberView.text = number.toString()
        val button = findViewById<Button>(R.id.black_btn)!!
        button.setText(R.string.zallerex_info_known_text)
        button.setOnClickListener { finish() }
        // The layout's second button is hidden, leaving one way to close the card.
        findViewById<View>(R.id.gray_btn)!!.visibility = View.GONE
    }
}
