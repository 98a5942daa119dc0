// Stand-in for the trip evaluation widget library (com.evaluate), which no registry serves: the
// title row over an evaluation card, with a close icon.
package com.evaluate.widgets

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

class CardTitleView(context: Context) : LinearLayout(context) {

    interface CardTitleCloseBtnListener {
        fun onCloseBtnClick()
    }

    private val title = TextView(context)
    private val close = TextView(context)
    private var listener: CardTitleCloseBtnListener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        close.text = "\u00d7"
        close.setOnClickListener { listener?.onCloseBtnClick() }
        addView(close, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setTitle(resId: Int) {
        title.setText(resId)
    }

    fun setCloseIconListener(listener: CardTitleCloseBtnListener?) {
        this.listener = listener
    }
}
