/*
 * Shows a list of UserCards as wallet cards in a RecyclerView. onCreateViewHolder inflates a card
 * layout, and CardViewHolder looks up its views once. onBindViewHolder then sizes the card from
 * the screen width and the item count, switches between the has-card and no-card layouts, fills
 * the texts, loads the picture with Glide and wires taps to the card's link. Each bind reads only
 * the cards list and the shared mContext, so the list must hold an entry for every position the
 * RecyclerView asks for.
 */
package com.zallerex.mobikeapp.wallet

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zallerex.android.getDensity
import com.zallerex.android.getScreenWidth
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.data.UserCards
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class CardWalletAdapter (private val mContext: Context): RecyclerView.Adapter<CardWalletAdapter.CardViewHolder>() {

    /**
     * Source of every row: getItemCount returns its size, and bindCard indexes it by adapter
     * position.
     */
    var cards: List<UserCards> = mutableListOf<UserCards>()


    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        bindCard(holder!!, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        return createCardViewHolder(parent!!, viewType)
    }

    fun createCardViewHolder(parent: android.view.ViewGroup, viewType: Int): CardViewHolder {
        return CardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_wallet_card_new, parent, false))
    }

    /**
     * The hasCard flag drives every choice here: which frame is visible, which aspect ratio
     * applyCardSize uses, and which placeholder and ImageView Glide uses.
     */
    fun bindCard(holder: CardViewHolder, position: Int) {
        val card = cards.get(position)
        applyCardSize(holder.cardView, card.hasCard, position)

        holder.noCardView.visibility = if (card.hasCard) View.GONE else View.VISIBLE
        holder.cardLayout.visibility = if (card.hasCard) View.VISIBLE else View.GONE

        holder.nameText.text = card.walletCardName
        holder.logoText.text = card.walletCardStatusOne
        holder.giftText.text = card.fanciCardCount
        holder.expireText.text = card.fanciCardExpireMessage

        // Loads into the ImageView of the visible frame only. DiskCacheStrategy.SOURCE keeps the
        // fetched source in Glide's disk cache, and the placeholder drawable shows until the
        // picture arrives.
        Glide.with(mContext)
                .load(card.walletCardPic)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(if(card.hasCard) R.drawable.wallet_card_1 else R.drawable.wallet_card_0)
                .into(if (card.hasCard) holder.cardImage else holder.noCardImage)

        holder.cardImage.setOnClickListener {
            // The tap does nothing when there is no link or when the context is not a
            // ZallerexActivity.
            if (!card.walletCardPicLink.isNullOrEmpty() && (mContext is ZallerexActivity)) {
                mContext.performAction(card.walletCardPicLink!!, "")
            }
        }

        holder.noCardImage.setOnClickListener {
            if (!card.walletCardPicLink.isNullOrEmpty() && (mContext is ZallerexActivity)) {
                mContext.performAction(card.walletCardPicLink!!, "")
            }
        }
    }

    /**
     * Sizes the card frame in pixels with integer arithmetic, evaluated left to right. With more
     * than one item, each card is four fifths of the screen wide, so its neighbours show at the
     * edge. On a 1080 px screen that is 864 wide, and 864*200/355 = 486 high with a card or
     * 864*132/394 = 289 without. The last item also gets a right margin of a tenth of the screen,
     * 108 px. Other items get 0, so a recycled view that was last does not keep the margin.
     */
    private fun applyCardSize(layout: FrameLayout, hasCard: Boolean, position: Int) {
        if (itemCount > 1) { // more than one
            if (hasCard) {
                val cardHeight = getScreenWidth() * 4 / 5 * 200 / 355
                val layoutParams = layout.layoutParams

                layoutParams?.width = getScreenWidth() * 4/5

                layoutParams?.height = cardHeight

                if (layoutParams is RecyclerView.LayoutParams) {
                    layoutParams.rightMargin = if (position == itemCount - 1) getScreenWidth() / 10 else 0
                }

                layout.layoutParams = layoutParams
                layout.requestLayout()
            }
            else {
                val cardHeight = getScreenWidth() * 4 / 5 * 132 / 394
                val layoutParams = layout.layoutParams

                layoutParams?.width = getScreenWidth() * 4/5

                layoutParams?.height = cardHeight

                if (layoutParams is RecyclerView.LayoutParams) {
                    layoutParams.rightMargin = if (position == itemCount - 1) getScreenWidth() / 10 else 0
                }

                layout.layoutParams = layoutParams
                layout.requestLayout()
            }
        }
        else {
            // A single item fills the screen width less 32 dp, rounded to pixels. At density 3.0
            // that is 1080 - 96 = 984 wide and 984*200/355 = 554 high with a card.
            if (hasCard) {
                val cardHeight = (getScreenWidth() - (getDensity() * 32f + 0.5f).toInt()) * 200 / 355
                val layoutParams = layout.layoutParams

                layoutParams?.width = getScreenWidth() - (getDensity() * 32f + 0.5f).toInt()

                layoutParams?.height = cardHeight
                layout.layoutParams = layoutParams
                layout.requestLayout()
            }
            else {
                val cardHeight = (getScreenWidth() - (getDensity() * 32f + 0.5f).toInt()) * 132 / 394
                val layoutParams = layout.layoutParams

                layoutParams?.width = getScreenWidth() - (getDensity() * 32f + 0.5f).toInt()

                layoutParams?.height = cardHeight
                layout.layoutParams = layoutParams
                layout.requestLayout()
            }
        }
    }

    override fun getItemCount(): Int {
        return cards.size
    }

    /**
     * Holds the looked-up views so that binding does no findViewById. Each lookup is asserted
     * non-null, so a layout that lacks any of these ids fails when the holder is built.
     */
    inner class CardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: FrameLayout = view.findViewById<FrameLayout>(R.id.wallet_card_view)!!
        val noCardView: FrameLayout = view.findViewById<FrameLayout>(R.id.wallet_card_no_card)!!
        val cardLayout: RelativeLayout = view.findViewById<RelativeLayout>(R.id.wallet_card)!!
        val cardImage: ImageView = view.findViewById<ImageView>(R.id.wallet_card_image)!!
        val noCardImage: ImageView = view.findViewById<ImageView>(R.id.wallet_no_card_image)!!
        val nameText: TextView = view.findViewById<TextView>(R.id.wallet_card_name)!!
        val logoText: TextView = view.findViewById<TextView>(R.id.wallet_card_logo)!!
        private val statusText: TextView = view.findViewById<TextView>(R.id.wallet_card_status)!!
        private val statusTwoText: TextView = view.findViewById<TextView>(R.id.wallet_card_status_2)!!
        val expireText: TextView = view.findViewById<TextView>(R.id.wallet_card_expire_message)!!
        val giftText: TextView = view.findViewById<TextView>(R.id.wallet_card_gift_message)!!
    }
}
