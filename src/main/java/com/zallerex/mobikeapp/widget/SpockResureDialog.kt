/*
 * Shows a full-window confirmation with a description, a power icon, a ride distance and up to two
 * buttons. onCreate sets the layout and stretches the window. bindItem fills the views afterwards,
 * so it needs onCreate to have run first. Its BtnAction is a separate type from CardDialog's and
 * cannot be passed in its place.
 */
package com.zallerex.mobikeapp.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.ui.ZallerexButton

open class SpockResureDialog(private val con: Context) : Dialog(con, R.style.custom_dialog2) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_spock_resure)
        adjustWindow()
    }

    private fun adjustWindow() {
        val window = window!!
        // Zero decor padding plus MATCH_PARENT width and height make the content fill the whole
        // window.
        window.decorView.setPadding(0, 0, 0, 0)
        val layoutParams = window.attributes
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT
    }

    fun bindItem(item: SpockItem) {
        findViewById<TextView>(R.id.tv_card_content)!!.text = item.desc
        bindButton(findViewById<ZallerexButton>(R.id.black_btn)!!, item.blackButton)
        bindButton(findViewById<ZallerexButton>(R.id.gray_btn)!!, item.grayButton)
        // A null distance shows empty text. A null icon keeps the image already in the view.
        findViewById<TextView>(R.id.tv_ride_distance)!!.text = item.rideDistance
        item.powerIconRes?.let { iconId ->
            findViewById<ImageView>(R.id.iv_spock_power)!!.setImageResource(iconId)
        }
    }

    /**
     * A null action hides the button; otherwise its text and click listener come from the action.
     */
    private fun bindButton(button: Button, action: BtnAction?) {
        if (action != null) {
            button.text = action.btnText
            button.setOnClickListener(action.action)
            button.visibility = View.VISIBLE
        } else {
            button.visibility = View.GONE
        }
    }

    class SpockItem(
        val desc: String,
        val powerIconRes: Int?,
        val rideDistance: CharSequence?,
        val grayButton: BtnAction?,
        val blackButton: BtnAction?)

    data class BtnAction(val btnText: String, val action: View.OnClickListener)
}
