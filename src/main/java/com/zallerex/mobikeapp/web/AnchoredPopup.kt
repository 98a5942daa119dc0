/*
 * Shows a PopupWindow whose size and content come from a PopupWindowController that it shares with
 * its builder. PopupBuilder collects settings into the controller's builder params. build() copies
 * those params into the new popup's controller, calls any item listener and measures the content
 * view. getWidth and getHeight then report the measured size, and dismiss puts the background
 * alpha back to 1.
 */
package com.zallerex.mobikeapp.web

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

class AnchoredPopup private constructor(context: Context) : PopupWindow() {
    /**
     * Created with the popup; build() applies the builder's params to it before the popup is
     * returned.
     */
    val helper = PopupWindowController(context, this)

    /**
     * Reports the content view's measured width, which build() fills by measuring; gives 0 when
     * the controller has no content view.
     */
    override fun getWidth(): Int {
        val view = helper.getContentView()
        return if (view != null) view!!.measuredWidth else 0
    }

    override fun getHeight(): Int {
        val view = helper.getContentView()
        return if (view != null) view!!.measuredHeight else 0
    }

    /**
     * After closing, the controller's background alpha goes back to 1, fully opaque.
     */
    override fun dismiss() {
        super.dismiss()
        helper.setBackgroundAlpha(1f)
    }

    interface ItemSelectListener {
        fun onItemSelected(contentView: View?, position: Int)
    }

    class PopupBuilder(context: Context) {
        private val params = PopupWindowController.PopupBuilder(context)
        private var listener: ItemSelectListener? = null

        fun setAnchor(anchor: View): PopupBuilder {
            params.setContentView(anchor)
            params.setLayoutId(0)
            return this
        }

        fun setOffset(xOff: Int, yOff: Int): PopupBuilder {
            params.setWidth(xOff)
            params.setHeight(yOff)
            return this
        }

        fun setAnimationStyle(style: Int): PopupBuilder {
            params.setAnimated(true)
            params.setAnimationStyle(style)
            return this
        }

        @SuppressLint("WrongConstant")
        fun build(): AnchoredPopup {
            // The non-null assertion throws if the builder params hold no context.
            val popup = AnchoredPopup(params.getContext()!!)
            params.apply(popup.helper)

            listener?.let { listener ->
                if (params.getLayoutId() != 0)
                    listener.onItemSelected(popup.helper.getContentView(), params.getLayoutId())
                else
                    listener.onItemSelected(popup.helper.getContentView(), 0)
            }

            // Below API 23 an empty BitmapDrawable is set as the background.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                popup.setBackgroundDrawable(BitmapDrawable())
            }

            // Measuring here lets getWidth and getHeight return real sizes before the popup is
            // shown.
            popup.helper.getContentView()?.measureWidthAndHeight()
            popup.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
            popup.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            return popup
        }
    }
}
