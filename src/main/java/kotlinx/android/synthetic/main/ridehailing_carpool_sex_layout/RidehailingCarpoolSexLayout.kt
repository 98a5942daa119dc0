/*
 * Dialog extensions. Dialog.findViewById searches the dialog's window, so these work only once
 * this layout is the dialog's content view, and !! throws otherwise.
 */
package kotlinx.android.synthetic.main.ridehailing_carpool_sex_layout

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.zallerex.mobikeapp.R

/**
 * The views of layout ridehailing_carpool_sex_layout that its dialogs name directly, looked up by id.
 */
val Dialog.ridehailing_carpool_isgirl: View
    get() = findViewById<View>(R.id.ridehailing_carpool_isgirl)!!

val Dialog.ridehailing_carpool_isboy: View
    get() = findViewById<View>(R.id.ridehailing_carpool_isboy)!!

val Dialog.ridehailing_carpool_index_bookingbtn: TextView
    get() = findViewById<TextView>(R.id.ridehailing_carpool_index_bookingbtn)!!
