/*
 * A dialog for picking girl or boy, held in isGirl and mirrored in the two options' selected
 * states and the booking button's text. Calling setGirl before the dialog is created chooses the
 * initial state, which onCreate applies. The booking button reports the current choice to the
 * listener and then closes the dialog.
 */
package com.zallerex.mobikeapp.carpool.index.dialog

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import com.zallerex.mobikeapp.R
import kotlinx.android.synthetic.main.ridehailing_carpool_sex_layout.*

class PriceDetailDialog @JvmOverloads constructor(context: Context, theme: Int = R.style.BaseDialogStyle) : AlertDialog(context, theme) {
    // Defaults to girl when setGirl is never called before show.
    private var isGirl: Boolean = true

    var listener: DialogToggleListener? = null

    // Stores the value only and leaves the views unchanged. After creation, updateSelection
    // refreshes both.
    public fun setGirl(isGirl: Boolean) {
        this.isGirl = isGirl
    }

    public fun isGirl(): Boolean {
        return isGirl
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ridehailing_carpool_sex_layout)
        // Must follow setContentView, since updateSelection touches the layout's views.
        updateSelection(isGirl)
        bindClickListeners()
    }

    fun bindClickListeners() {
        // Each tap repeats updateSelection's three view updates for its own side, keeping state,
        // highlights and button text in step.
        ridehailing_carpool_isgirl.setOnClickListener {
            setGirl(true)
            ridehailing_carpool_isgirl.isSelected = true
            ridehailing_carpool_isboy.isSelected = false
            ridehailing_carpool_index_bookingbtn.text = context.getString(R.string.carpool_sex_layout_button_girl)
        }
        ridehailing_carpool_isboy.setOnClickListener {
            setGirl(false)
            ridehailing_carpool_isgirl.isSelected = false
            ridehailing_carpool_isboy.isSelected = true
            ridehailing_carpool_index_bookingbtn.text = context.getString(R.string.carpool_sex_layout_button_boy)
        }
        // Reads the latest choice at tap time, then dismisses even when no listener is set.
        ridehailing_carpool_index_bookingbtn.setOnClickListener {
            listener?.onToggled(isGirl())
            dismiss()
        }
    }

    // Sets state and all three views together. The views exist only after onCreate, so this
    // belongs after setContentView.
    fun updateSelection(isGirl: Boolean) {
        this.isGirl = isGirl
        ridehailing_carpool_isgirl.isSelected = isGirl
        ridehailing_carpool_isboy.isSelected = !isGirl
        ridehailing_carpool_index_bookingbtn.text = if (isGirl) context.getString(R.string.carpool_sex_layout_button_girl) else context.getString(R.string.carpool_sex_layout_button_boy)
    }
}
