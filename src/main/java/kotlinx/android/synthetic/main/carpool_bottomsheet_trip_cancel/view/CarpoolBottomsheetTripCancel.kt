/*
 * View extensions for this sheet. Each read searches the receiver's subtree again, and !! throws
 * when the id is absent.
 */
package kotlinx.android.synthetic.main.carpool_bottomsheet_trip_cancel.view

import android.view.View
import android.widget.TextView
import com.zallerex.mobikeapp.R

/**
 * The views of layout carpool_bottomsheet_trip_cancel that its views name directly, looked up by id.
 */
val View.carpool_bottomsheet_trip_cancel_button_1: View
    get() = findViewById<View>(R.id.carpool_bottomsheet_trip_cancel_button_1)!!

val View.carpool_bottomsheet_trip_cancel_button_2: View
    get() = findViewById<View>(R.id.carpool_bottomsheet_trip_cancel_button_2)!!

val View.carpool_bottomsheet_trip_cancel_button_3: View
    get() = findViewById<View>(R.id.carpool_bottomsheet_trip_cancel_button_3)!!

/**
 * The two text properties are TextView, so their text can be set. The three buttons stay plain
 * View, giving only View members such as click listeners.
 */
val View.carpool_bottomsheet_trip_cancel_text_1_2: TextView
    get() = findViewById<TextView>(R.id.carpool_bottomsheet_trip_cancel_text_1_2)!!

val View.carpool_bottomsheet_trip_cancel_text_3_2: TextView
    get() = findViewById<TextView>(R.id.carpool_bottomsheet_trip_cancel_text_3_2)!!
