/*
 * Shows a dialog that tells the user the bound mobile number, in formatted form, and offers three
 * actions whose taps go to the VerifyListener passed in by the caller. onCreate inflates the
 * layout and registers the dialog itself as click listener on each action view, and onClick then
 * dispatches on the view id.
 */
package com.zallerex.mobikeapp.passport.widget

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import android.view.View
import android.widget.TextView
import com.zallerex.mobikeapp.exp.ExpFeatures
import com.zallerex.mobikeapp.model.utils.NetworkUtils
import com.zallerex.mobikeapp.passport.R
import com.zallerex.mobikeapp.ui.ZallerexButton

class IdVerifyDialog(context: Context, private val bindMobile: String, private val listener: VerifyListener) : AppCompatDialog(context),
        View.OnClickListener {

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setContentView(R.layout.dialog_id_verdify_layout)
        // A tap outside closes the dialog without calling any VerifyListener method.
        setCanceledOnTouchOutside(true)
        (findViewById(R.id.hint_bind_number) as TextView?)?.text = context?.getString(R
                .string.zallerex_hint_bind_mobile_number_later, NetworkUtils.formatMobile(bindMobile))
        (findViewById(R.id.id_verify_continue) as ZallerexButton?)?.setOnClickListener(this)
        (findViewById(R.id.id_verify_other) as ZallerexButton?)?.setOnClickListener(this)
        (findViewById(R.id.id_find_card) as View?)?.run {
            setOnClickListener(this@IdVerifyDialog)
            // With face verification on, the find-card view is hidden, so onFindCard cannot be
            // triggered.
            visibility = if (ExpFeatures.isUseFaceVerify) View.GONE else View.VISIBLE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.id_verify_continue -> {
                listener.onVerifyContinue()
                dismiss()
            }
            R.id.id_verify_other -> {
                listener.onVerifyOther()
                dismiss()
            }
            // There is no dismiss here, so the dialog stays open after onFindCard.
            R.id.id_find_card -> listener.onFindCard()
        }
    }

    interface VerifyListener {
        fun onVerifyContinue()
        fun onVerifyOther()
        fun onFindCard()
    }
}
