/*
 * Gives an activity showing this layout typed access to its views. Each property calls
 * findViewById on every read, so repeated reads repeat the search. The !! turns a missing id into
 * a NullPointerException rather than a null.
 */
package kotlinx.android.synthetic.main.activity_ebike_unlock_confirm

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.ui.ZallerexButton

/**
 * The views of layout activity_ebike_unlock_confirm that its screen names directly, looked up by id.
 */
val Activity.map_viewport_end: View
    get() = findViewById<View>(R.id.map_viewport_end)!!

val Activity.view_port: View
    get() = findViewById<View>(R.id.view_port)!!

val Activity.park_area_selection_parent: ViewGroup
    get() = findViewById<ViewGroup>(R.id.park_area_selection_parent)!!

val Activity.locate_myself: View
    get() = findViewById<View>(R.id.locate_myself)!!

val Activity.fl_seatch: View
    get() = findViewById<View>(R.id.fl_seatch)!!

val Activity.ll_search_parent: View
    get() = findViewById<View>(R.id.ll_search_parent)!!

/**
 * The same id can also be read from a View through the .view package's property, which searches
 * below that view instead of across the whole window.
 */
val Activity.ll_unlock_confirm: View
    get() = findViewById<View>(R.id.ll_unlock_confirm)!!

val Activity.tv_card_title: TextView
    get() = findViewById<TextView>(R.id.tv_card_title)!!

val Activity.tv_card_content: TextView
    get() = findViewById<TextView>(R.id.tv_card_content)!!

/**
 * Typed as ZallerexButton, so callers get that class's members without a cast.
 */
val Activity.black_btn: ZallerexButton
    get() = findViewById<ZallerexButton>(R.id.black_btn)!!

val Activity.zallerex_ll_protocol: View
    get() = findViewById<View>(R.id.zallerex_ll_protocol)!!

/**
 * Typed as CheckBox, so its checked state can be read directly.
 */
val Activity.zallerex_cbox_protocol: CheckBox
    get() = findViewById<CheckBox>(R.id.zallerex_cbox_protocol)!!

val Activity.zallerex_tv_protocol: TextView
    get() = findViewById<TextView>(R.id.zallerex_tv_protocol)!!

val Activity.zallerex_tv_protocol_tip: TextView
    get() = findViewById<TextView>(R.id.zallerex_tv_protocol_tip)!!
