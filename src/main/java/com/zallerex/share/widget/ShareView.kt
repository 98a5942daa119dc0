/*
 * A horizontal row of five equally weighted text buttons, one per SharePlat, built once in init
 * and kept in buttons. setMask switches their visibility by bit, typeList reads the visible bits
 * back, and createChannelView makes a detached copy of one button. Every click goes to the single
 * listener.
 */
package com.zallerex.share.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.zallerex.share.R
import com.zallerex.share.SharePlat
import com.zallerex.share.utils.ShareImageSaver

/**
 * The row of platforms a share can go to. The mask picks which show (one bit per platform, see
 * ShareImageSaver.getPlatformFlag); a tap hands the platform to the listener.
 */
class ShareView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface OnShareListener {
        fun onShare(v: View?, plat: SharePlat?)
    }

    private var listener: OnShareListener? = null
    /**
     * A LinkedHashMap filled in the order of labels, which mapOf also keeps, so iterating it
     * follows the on-screen order.
     */
    private val buttons = LinkedHashMap<SharePlat, TextView>()

    init {
        orientation = HORIZONTAL
        val labels = mapOf(
            SharePlat.WEIXIN to R.string.share_plat_weixin,
            SharePlat.MOMENT to R.string.share_plat_moment,
            SharePlat.QQ to R.string.share_plat_qq,
            SharePlat.QZONE to R.string.share_plat_qzone,
            SharePlat.SINA to R.string.share_plat_sina)
        for ((plat, label) in labels) {
            val button = TextView(context)
            button.setText(label)
            button.gravity = Gravity.CENTER
            // The listener is read at click time, so setting it after construction still takes
            // effect; with none set, a tap does nothing.
            button.setOnClickListener { listener?.onShare(it, plat) }
            // A width of 0 with weight 1 splits the row evenly among the visible buttons; GONE
            // buttons give up their share.
            addView(button, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            buttons[plat] = button
        }
    }

    /**
     * Shows the platforms whose bit is set in mask and hides the others.
     */
    fun setMask(mask: Int) {
        for ((plat, button) in buttons) {
            // The infix and binds tighter than !=, so this tests (mask and flag) != 0. A mask of 5
            // shows WeChat and QQ, and a mask of 0 hides every button.
            button.visibility = if (mask and ShareImageSaver.getPlatformFlag(plat) != 0) VISIBLE else GONE
        }
    }

    /**
     * The bits of the platforms shown, in display order.
     */
    val typeList: List<Int>
        get() = buttons.filter { it.value.visibility == VISIBLE }.map { ShareImageSaver.getPlatformFlag(it.key) }

    /**
     * A button of its own, in a frame, for the platform whose bit is flag (ShareImageSaver's); a
     * tap hands the platform to the listener.
     */
    fun createChannelView(flag: Int): FrameLayout {
        // first throws NoSuchElementException unless flag is exactly one platform's bit, so a flag
        // of 3 or 0 fails.
        val plat = buttons.keys.first { ShareImageSaver.getPlatformFlag(it) == flag }
        val button = TextView(context)
        // Copies the label text; the new button is not in the row, so setMask never hides it.
        button.text = buttons[plat]!!.text
        button.gravity = Gravity.CENTER
        button.setOnClickListener { listener?.onShare(it, plat) }
        val frame = FrameLayout(context)
        frame.addView(button)
        return frame
    }

    fun setOnShareListener(listener: OnShareListener?) {
        this.listener = listener
    }
}
