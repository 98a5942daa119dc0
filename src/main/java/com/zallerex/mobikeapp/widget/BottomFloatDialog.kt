/*
 * Wraps one BottomSheetDialog whose layout is inflated once, at construction, so every showing
 * reuses the same title, text, container and two buttons. Each showDialog call dismisses any
 * visible sheet, rebinds all of these views and shows the sheet again. bindButton either connects
 * an optional action to a button or hides that button.
 */
package com.zallerex.mobikeapp.widget

import android.content.Context
import android.support.design.widget.BottomSheetDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.zallerex.android.app.MessageAction
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.ui.ZallerexButton

/**
 * 所有底部弹框统一使用的弹框，初始化时传入 Context
 *
 */
class BottomFloatDialog(private val context: Context) {
    /**
     * Inflated with a null parent so it can be handed to the sheet dialog below. Every lookup
     * after it depends on this layout holding these ids, otherwise the !! throws at construction.
     */
    private val rootView: View = LayoutInflater.from(context).inflate(R.layout.bottom_float_dialog, null)
    private val titleView: TextView = rootView.findViewById(R.id.txt_bottom_title)!!
    private val contentView: TextView = rootView.findViewById(R.id.txt_bottom_desc)!!
    private val containerView: FrameLayout = rootView.findViewById(R.id.fl_view_container)!!
    private val grayButton: ZallerexButton = rootView.findViewById(R.id.txt_gray_button)!!
    private val blackButton: ZallerexButton = rootView.findViewById(R.id.txt_black_button)!!
    val dialog: BottomSheetDialog = BottomSheetDialog(context).apply {
        setContentView(rootView)
    }

    val isShowing: kotlin.Boolean
        get() {
            return dialog.isShowing
        }

    fun showDialog(title: String,
                   content: CharSequence,
                   grayButton: MessageAction?,
                   blackButton: MessageAction?) {
        showDialog(title, content, grayButton, blackButton, null)
    }

    fun showDialog(title: String,
                   content: CharSequence,
                   grayButton: MessageAction?,
                   blackButton: MessageAction?,
                   detailView: DialogContent?) {
        // Dismissing first lets a second call replace the visible content instead of stacking.
        // Dismiss on a hidden dialog does nothing.
        dialog.dismiss()
        titleView.text = title
        contentView.text = content

        bindButton(this.blackButton, blackButton)
        bindButton(this.grayButton, grayButton)
        // Cleared on every call so a detail view from an earlier call never lingers. With a null
        // detailView the container stays empty.
        containerView.removeAllViews()
        if (detailView != null) {
            containerView.addView(detailView.createView())
            containerView.visibility = View.VISIBLE
        }
        dialog.apply {
            // The back key cancels the sheet, but taps outside it do not.
            setCancelable(true)
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    fun setGravity(gravity: kotlin.Int) {
        try {
            titleView.gravity = gravity
            contentView.gravity = gravity
        } catch (ex: Exception) {

        }
    }

    private fun bindButton(btn: TextView, action: MessageAction?) {
        if (action != null) {
            btn.text = action.title
            // Dismiss runs before the action, so an action that opens another dialog shows it
            // after this sheet has closed.
            btn.setOnClickListener {
                dialog.dismiss()
                action.action.invoke()
            }
            btn.visibility = View.VISIBLE
        } else {
            btn.visibility = View.GONE
        }
    }

    fun dismissDialog() {
        dialog.dismiss()
    }
}
