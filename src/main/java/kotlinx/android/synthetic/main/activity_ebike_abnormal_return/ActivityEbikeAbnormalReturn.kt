/*
 * Activity extensions that run findViewById over the activity's window every time they are read,
 * with nothing cached. The !! makes a missing id throw a NullPointerException instead of giving
 * null.
 */
package kotlinx.android.synthetic.main.activity_ebike_abnormal_return

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.zallerex.mobikeapp.R

/**
 * The views of layout activity_ebike_abnormal_return that its screen names directly, looked up by id.
 */
val Activity.btn_to_parking: TextView get() = findViewById<TextView>(R.id.btn_to_parking)!!
val Activity.btn_can_not_to_parking: TextView get() = findViewById<TextView>(R.id.btn_can_not_to_parking)!!
val Activity.tv_title: TextView get() = findViewById<TextView>(R.id.tv_title)!!
val Activity.tv_desc: TextView get() = findViewById<TextView>(R.id.tv_desc)!!
val Activity.iv_abnormal_bg: ImageView get() = findViewById<ImageView>(R.id.iv_abnormal_bg)!!
