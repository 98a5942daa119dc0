package com.zallerex.mobikeapp.web

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

class AnchoredPopup private constructor(context: Context) : PopupWindow() {
    val helper = PopupWindowController(context, this)

    /**
     * Only meaningful after build() has measured the content view. Returns 0 without one.
     */
    override fun getWidth(): Int {
        val view = helper.contentView
        return if (view != null) view!!.measuredWidth else 0
    }

    override fun getHeight(): Int {
        val view = helper.contentView
        return if (view != null) view!!.measuredHeight else 0
    }

    override fun dismiss() {
        super.dismiss()
        // Background alpha goes back to 1 on every dismiss.
        helper.setBackgroundAlpha(1f)
    }

    interface ItemSelectListener {
        fun onItemSelected(contentView: View?, position: Int)
    }

    class PopupBuilder(context: Context) {
        private val params = PopupWindowController.PopupBuilder(context)
        private var listener: ItemSelectListener? = null

        fun setAnchor(anchor: View): PopupBuilder {
            params.contentView = anchor
            // A layoutId of 0 means no layout resource is set, so the anchor view is used.
            params.layoutId = 0
            return this
        }

        fun setOffset(xOff: Int, yOff: Int): PopupBuilder {
            params.width = xOff
            params.height = yOff
            return this
        }

        fun setAnimationStyle(style: Int): PopupBuilder {
            params.animated = true
            params.animationStyle = style
            return this
        }

        @SuppressLint("WrongConstant")
        fun build(): AnchoredPopup {
            val popup = AnchoredPopup(params.context)
            params.apply(popup.helper)

            listener?.let { listener ->
                if (params.layoutId != 0)
                    // The listener gets layoutId as the position, or 0 when none is set.
                    listener.onItemSelected(popup.helper.contentView, params.layoutId)
                else
                    listener.onItemSelected(popup.helper.contentView, 0)
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Before Android M a PopupWindow without a background ignores outside touches and
                // back. An empty BitmapDrawable supplies one.
                popup.setBackgroundDrawable(BitmapDrawable())
            }

            // Measured here so getWidth and getHeight report real sizes before the popup is shown.
            popup.helper.contentView?.measureWidthAndHeight()
            popup.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
            popup.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            return popup
        }
    }
}
