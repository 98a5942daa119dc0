/*
 * Shows a hint in an AlertDialog built from a layout with a close button. The dialog is created on
 * the first show and reused afterwards. Each show updates the title and content, then sizes the
 * window once it is visible.
 */
package com.zallerex.mobikeapp.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.zallerex.android.getDensity
import com.zallerex.android.getScreenHeight
import com.zallerex.android.getScreenWidth
import com.zallerex.android.WRAP_CONTENT
import com.zallerex.mobikeapp.R

/**
 * @description 提示Dialog
 *
 */
class HintDialog(private val context: Context) {
    private val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_hint_with_close, null)
    private val ivClose = rootView.findViewById<ImageView>(R.id.btn_close)!!
    private var dialog: Dialog? = null

    fun show(title: CharSequence = "",
             content: CharSequence = "",
             cancelable: Boolean = false,
             canceledOnTouchOutside: Boolean = false) {
        // cancelable and canceledOnTouchOutside apply only here, on the first call. Later calls
        // keep the first values.
        if (dialog == null) {
            dialog = AlertDialog.Builder(context).setView(rootView).setCancelable(cancelable).create()
            dialog?.setCanceledOnTouchOutside(canceledOnTouchOutside)
            ivClose.setOnClickListener { dismiss() }
        }
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }

        // An empty title or content keeps the view's current text, whether from the layout or an
        // earlier call.
        if (!TextUtils.isEmpty(title)) {
            rootView.findViewById<TextView>(com.zallerex.mobikeapp.passport.R.id.tv_title)?.text = title
        }

        if (!TextUtils.isEmpty(content)) {
            rootView.findViewById<TextView>(R.id.tv_content)?.text = content
        }

        dialog?.show()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The width is the smaller screen side minus 48 dp, capped at 288 dp. At density 2 on a
        // 1080-pixel-wide screen it is min(1080-96, 576) = 576 px.
        val dialogWidth = Math.min(Math.min(getScreenHeight(), getScreenWidth()) - (getDensity() * 48 + 0.5f).toInt(), (288 * getDensity() + 0.5f).toInt())
        dialog?.window?.setLayout(dialogWidth, WRAP_CONTENT)
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
