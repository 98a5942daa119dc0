/*
 * Same lookups as the activity version, but as View extensions. findViewById searches only the
 * receiver and its descendants, so the receiver must be the inflated layout or a parent of these
 * ids.
 */
package kotlinx.android.synthetic.main.activity_ebike_unlock_confirm.view

import android.view.View
import android.widget.TextView
import com.zallerex.mobikeapp.R

/**
 * The views of layout activity_ebike_unlock_confirm that its views name directly, looked up by id.
 */
val View.unlock: View
    get() = findViewById<View>(R.id.unlock)!!

val View.treasure: View
    get() = findViewById<View>(R.id.treasure)!!

val View.text: TextView
    get() = findViewById<TextView>(R.id.text)!!

val View.ll_unlock_confirm: View
    get() = findViewById<View>(R.id.ll_unlock_confirm)!!
