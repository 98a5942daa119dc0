/*
 * Inflates one layout at construction, uses it as the dialog's content, and lets showCard rewrite
 * every part of it from a Card. Each card carries its own optional button and a next card.
 * showCard shows only the card it is given, so moving along the chain is up to the caller.
 */
package com.zallerex.mobikeapp.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.zallerex.mobikeapp.R

/**
 * A dialog that shows one help card at a time: a title, a text, an optional picture and page
 * indicator, and the card's button. Cards may be chained through [Card.next].
 */
open class HelpCardDialog(context: Context) : Dialog(context) {

    class CardButton(val text: String, val listener: View.OnClickListener)

    class Card(val title: String,
               val content: String,
               val imageUrl: String? = null,
               val pageIndicator: String? = null) {
        var next: Card? = null
        var button: CardButton? = null
    }

    private val root = LayoutInflater.from(context).inflate(R.layout.help_card_dialog, null)
    /**
     * The double bang makes the constructor throw if the layout lacks any of these ids.
     */
    private val titleView = root.findViewById<TextView>(R.id.help_card_title)!!
    private val contentView = root.findViewById<TextView>(R.id.help_card_content)!!
    private val imageView = root.findViewById<ImageView>(R.id.help_card_image)!!
    private val indicatorView = root.findViewById<TextView>(R.id.help_card_indicator)!!
    private val buttonView = root.findViewById<Button>(R.id.help_card_button)!!

    init {
        setContentView(root)
    }

    /**
     * Shows [card] in place of the one shown; with [animate] the new card fades in.
     */
    fun showCard(card: Card, animate: Boolean) {
        titleView.text = card.title
        contentView.text = card.content
        // Every part is set or hidden on each call, so nothing from the previously shown card
        // stays: no old image, indicator or button listener.
        if (card.imageUrl.isNullOrEmpty()) {
            imageView.visibility = View.GONE
        } else {
            imageView.visibility = View.VISIBLE
            Picasso.with(context).load(card.imageUrl).into(imageView)
        }
        // Only null hides the indicator. An empty string keeps it visible, unlike an empty image
        // URL above, which hides the image.
        indicatorView.visibility = if (card.pageIndicator == null) View.GONE else View.VISIBLE
        indicatorView.text = card.pageIndicator
        val button = card.button
        buttonView.visibility = if (button == null) View.GONE else View.VISIBLE
        buttonView.text = button?.text
        buttonView.setOnClickListener(button?.listener)
        if (animate) {
            // Alpha is reset to 0 first so the fade starts from fully transparent.
            root.alpha = 0f
            root.animate().alpha(1f).start()
        }
    }
}
