/*
 * Wraps a PopupWindow and configures its content, size, touch behaviour, animation and the host
 * window's alpha, with the nested PopupBuilder collecting these settings and pushing them onto a
 * controller in one apply call. Content comes from either a layout resource or a ready View, never
 * both: setting one clears the other, and updateContentView then hands the result to the popup.
 */
package com.zallerex.mobikeapp.web

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.PopupWindow

class PopupWindowController(
        private val context: Context?,
        private val popupWindow: PopupWindow) {
    /**
     * Host Activity window, filled in only when setBackgroundAlpha runs.
     */
    private var window: Window? = null
    private var customView: View? = null
    /**
     * Last view given to the popup; kept when neither a layout nor a custom view is set, so a
     * repeated update reassigns the same view.
     */
    private var contentView: View? = null
    private var layoutId: Int = 0

    fun getContentView(): View? {
        return contentView
    }

    /**
     * Clearing customView makes the layout the only content source for the next update.
     */
    fun setLayoutId(layoutId: Int) {
        this.customView = null
        this.layoutId = layoutId
        updateContentView()
    }

    fun setCustomView(customView: View?) {
        this.customView = customView
        this.layoutId = 0
        updateContentView()
    }

    /**
     * A non-zero layoutId wins over customView; each call inflates a fresh view with no parent.
     */
    private fun updateContentView() {
        if (layoutId != 0) {
            contentView = LayoutInflater.from(context).inflate(layoutId, null)
        } else if (customView != null) {
            contentView = customView
        }
        popupWindow.contentView = contentView
    }

    /**
     * A zero in either dimension makes both wrap content, e.g. width 300 and height 0 gives
     * WRAP_CONTENT for both.
     */
    private fun setSize(width: Int, height: Int) {
        if (width == 0 || height == 0) {
            popupWindow.width = WindowManager.LayoutParams.WRAP_CONTENT
            popupWindow.height = WindowManager.LayoutParams.WRAP_CONTENT
        } else {
            popupWindow.width = width
            popupWindow.height = height
        }
    }

    /**
     * Requires the context to be an Activity; the cast throws otherwise.
     */
    fun setBackgroundAlpha(f: Float) {
        window = (context as Activity).window
        val params = window?.attributes
        params?.alpha = f
        window?.attributes = params
    }

    private fun setAnimationStyle(animationStyle: Int) {
        popupWindow.animationStyle = animationStyle
    }

    /**
     * One flag drives both outside-touch dismissal and focusability.
     */
    private fun setTouchable(touchable: Boolean) {
        popupWindow.isOutsideTouchable = touchable
        popupWindow.isFocusable = touchable
    }

    /**
     * Holds popup settings until apply; touchable starts true, and the width and height of 0 mean
     * wrap content.
     */
    class PopupBuilder(private val context: Context?) {
        private var layoutId: Int = 0
        private var width: Int = 0
        private var height: Int = 0
        private var animated: Boolean = false
        private var animationStyle: Int = 0
        private var touchable = true
        private var dimBackground: Boolean = false
        private var alpha: Float = 0.toFloat()
        private var contentView: View? = null

        fun getContext(): Context? {
            return context
        }

        fun getLayoutId(): Int {
            return layoutId
        }

        /**
         * 设置内容视图
         *
         * @param layoutId PopView的布局
         */
        fun setLayoutId(layoutId: Int) {
            this.layoutId = layoutId
        }

        /**
         * 设置宽度
         *
         * @param width PopView的宽度
         */
        fun setWidth(width: Int) {
            this.width = width
        }

        /**
         * 设置高度
         *
         * @param height PopView的高度
         */
        fun setHeight(height: Int) {
            this.height = height
        }

        /**
         * 设置动画开关
         *
         * @param animated 是否启用PopView的动画样式
         */
        fun setAnimated(animated: Boolean) {
            this.animated = animated
        }

        /**
         * 设置动画显示样式
         *
         * @param animationStyle PopView的动画样式
         */
        fun setAnimationStyle(animationStyle: Int) {
            this.animationStyle = animationStyle
        }

        /**
         * 设置内容视图
         *
         * @param view PopView的自定义View
         */
        fun setContentView(view: View?) {
            this.contentView = view
        }


        /**
         * A custom view takes priority over a layout id; with neither set the call throws before
         * any size or touch setting reaches the popup.
         */
        fun apply(controller: PopupWindowController) {
            if (contentView != null) {
                controller.setCustomView(contentView)
            } else if (layoutId != 0) {
                controller.setLayoutId(layoutId)
            } else {
                throw IllegalArgumentException("PopupView's contentView is null")
            }
            controller.setSize(width, height)
            controller.setTouchable(touchable)
            if (dimBackground)
                controller.setBackgroundAlpha(alpha)
            if (animated)
                controller.setAnimationStyle(animationStyle)
        }
    }
}
