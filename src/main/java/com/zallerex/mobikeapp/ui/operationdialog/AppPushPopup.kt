/*
 * Hosts an AppPushView inside a full-width, content-height PopupWindow pinned to the top of the
 * target view's window. The constructor inflates the layout, looks up the views, and wires the
 * click handler and the dismissal listener into the push view. show then fills the text, loads the
 * logo and displays the window. Because outside touches do not close the window, it closes only
 * when AppPushView reports onDismissed after its hide animation.
 */
package com.zallerex.mobikeapp.ui.operationdialog

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.zallerex.mobikeapp.R
import com.squareup.picasso.Picasso

class AppPushPopup(target: View, onClick: () -> Unit) {

    private lateinit var target: View
    private lateinit var layoutView: View
    private lateinit var onClick: () -> Unit
    private lateinit var popupWindow: PopupWindow
    private lateinit var pushView: AppPushView
    private lateinit var titleView: TextView
    private lateinit var contentView: TextView
    private lateinit var logoView: ImageView

    init {
        this.target = target
        this.onClick = onClick

        val context = target.context
        // Inflated without a parent, so the PopupWindow's width and height govern the layout.
        layoutView = LayoutInflater.from(context.applicationContext).inflate(R.layout.view_app_push, null, false)
        // The last argument makes the window non-focusable, so the screen beneath keeps input
        // focus.
        popupWindow = PopupWindow(layoutView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        popupWindow.isOutsideTouchable = false
        popupWindow.isTouchable = true
        pushView = layoutView.findViewById(R.id.app_push_view)!!
        titleView = layoutView.findViewById(R.id.tv_push_title)!!
        contentView = layoutView.findViewById(R.id.tv_push_content)!!
        logoView = layoutView.findViewById(R.id.iv_push_logo)!!
        // AppPushView runs this handler when the user releases the banner without dragging it.
        pushView.setClick(this.onClick)
        pushView.setOnStatusListener(object : AppPushView.OnStatusListener{
            override fun onDismissed() {
                // Fires after the view's slide-out and hide step, which closes the window together
                // with the view.
                popupWindow.dismiss()
            }
        })
    }

    /**
     * 展示弹窗
     */
    fun show(imgUrl: String?, title: String?, content: String?) {
        // A null title or content is shown as empty text.
        titleView.text = title ?: ""
        contentView.text = content ?: ""
        val context = target.context
        Picasso.with(context.applicationContext).load(imgUrl)
                .placeholder(R.mipmap.ic_launcher).into(logoView)
        // Gravity.TOP with zero offsets pins the window to the top edge; pushView.show then starts
        // the entry animation and the 3 s auto-dismiss.
        popupWindow.showAtLocation(target, Gravity.TOP, 0, 0)
        pushView.show()
    }

}
