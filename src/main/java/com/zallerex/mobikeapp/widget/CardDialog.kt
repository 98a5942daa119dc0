/*
 * Shows a centered card with a title, text, an optional number, an image and up to two buttons, on
 * the rounded white background set in init. onCreate loads the layout and registers this dialog as
 * the ImageSwitcher's factory, so makeView supplies the switcher's image views. bindItem then
 * fills the views from a CardItem and can be called again to swap cards. Images come either from a
 * drawable resource, decoded and cornered on the spot, or from a URL through Picasso with the same
 * transformation.
 */
package com.zallerex.mobikeapp.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher
import com.zallerex.android.getDensity
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.ui.ZallerexButton
import com.zallerex.common.util.BitmapUtils
import com.squareup.picasso.BitmapTransformation
import com.squareup.picasso.Picasso

open class CardDialog(private val con: Context) : Dialog(con, R.style.custom_dialog2), ViewSwitcher.ViewFactory {
    init {
        window!!.setBackgroundDrawableResource(R.drawable.white_bg_six_radius)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cards_dialog)
        (findViewById<ImageSwitcher>(R.id.card_image_switcher)!!).setFactory(this)
    }

    /**
     * Must run after onCreate (triggered by show or create), because every lookup needs the
     * content view and !! throws without it. A null number hides its view, and each button hides
     * when its action is null.
     */
    fun bindItem(item: CardItem, animate: kotlin.Boolean) {
        findViewById<TextView>(R.id.card_title)!!.text = item.title
        findViewById<TextView>(R.id.card_content)!!.text = item.desc
        if (item.number != null) {
            findViewById<TextView>(R.id.card_number)!!.visibility = View.VISIBLE
            findViewById<TextView>(R.id.card_number)!!.text = item.number
        } else {
            findViewById<TextView>(R.id.card_number)!!.visibility = View.GONE
        }
        bindButton(findViewById<ZallerexButton>(R.id.black_btn)!!, item.blackButton)
        bindButton(findViewById<ZallerexButton>(R.id.gray_btn)!!, item.grayButton)
        // Without animate, clearAnimation only stops a running animation. In and out animations
        // set by an earlier animated call stay on the switcher.
        if (animate) {
            findViewById<ImageSwitcher>(R.id.card_image_switcher)!!.inAnimation = android.view.animation.AnimationUtils.loadAnimation(getContext(), com.zallerex.mobikeapp.R.anim.slide_in_right)
            findViewById<ImageSwitcher>(R.id.card_image_switcher)!!.outAnimation = android.view.animation.AnimationUtils.loadAnimation(getContext(), com.zallerex.mobikeapp.R.anim.slide_out_left)
        } else findViewById<ImageSwitcher>(R.id.card_image_switcher)!!.clearAnimation()

        // A resource wins over a URL when both are set. With neither, the switcher keeps its last
        // image.
        if (item.imageRes != null) {
            var bitmap = BitmapFactory.decodeResource(getContext().getResources(), item.imageRes)
            // The radius is 6 dp in pixels, rounded: at density 3 it is 6*3+0.5 = 18.5, truncated
            // to 18.
            bitmap = BitmapUtils.transform(bitmap, (getDensity() * 6 + 0.5f).toInt(), true, true, false, false)
            // setImageDrawable moves to the switcher's next view, so only this path plays the in
            // and out animations.
            findViewById<ImageSwitcher>(R.id.card_image_switcher)!!.setImageDrawable(BitmapDrawable(bitmap))
        } else if (item.imageUrl != null) {
            // Picasso loads into the view already shown, so URL images replace it in place, with
            // the placeholder shown until loading ends.
            Picasso.with(con)
                    .load(item.imageUrl)
                    .placeholder(R.drawable.card_dialog_default)
                    .transform(RoundedCornerTransformation(con, item.imageUrl))
                    .into(findViewById<ImageSwitcher>(R.id.card_image_switcher)!!.currentView as ImageView)
        }
    }

    private fun bindButton(button: Button, action: BtnAction?) {
        if (action != null) {
            button.text = action.btnText
            button.setOnClickListener(action.action)
            button.visibility = View.VISIBLE
        } else {
            button.visibility = View.GONE
        }
    }

    /**
     * ImageSwitcher calls this for each of its two children.
     */
    override fun makeView(): View {
        val imageView = ImageView(getContext())
        imageView.setBackgroundColor(Color.TRANSPARENT)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.adjustViewBounds = true
        imageView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        return imageView
    }

    /**
     * blackButton is a var, so EbikeNoticeDialog sets it after construction.
     */
    class CardItem(val title: String,
                   val desc: String,
                   val imageRes: Int? = null,
                   val imageUrl: String? = null,
                   var nextItem: CardItem? = null,
                   val grayButton: BtnAction? = null,
                   var blackButton: BtnAction? = null,
                   val number: String? = null)

    data class BtnAction(val btnText: String, val action: View.OnClickListener)

    class RoundedCornerTransformation(private val con: Context, private val url: String) : BitmapTransformation(con) {
        /**
         * Keying by URL keeps Picasso's cached transformed bitmaps separate per address.
         */
        override fun key(): String {
            return url
        }

        override fun transform(source: Bitmap): Bitmap {
            return BitmapUtils.transform(source, (getDensity() * 6 + 0.5f).toInt(), true, true, false, false)
        }
    }
}
