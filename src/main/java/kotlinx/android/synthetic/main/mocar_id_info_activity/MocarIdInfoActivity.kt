/*
 * Activity extensions for this layout. Each read searches the window again, and !! throws if the
 * id is missing.
 */
package kotlinx.android.synthetic.main.mocar_id_info_activity

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import com.zallerex.mobikeapp.R

/**
 * The views of layout mocar_id_info_activity that its screen names directly, looked up by id.
 */
val Activity.textUserName: TextView get() = findViewById<TextView>(R.id.textUserName)!!
val Activity.textIdCode: TextView get() = findViewById<TextView>(R.id.textIdCode)!!
val Activity.idcard_verify_button: Button get() = findViewById<Button>(R.id.idcard_verify_button)!!
/**
 * Same name and receiver as errorHint in the mocar_drive_id_verify_activity package, so a file
 * importing both must alias one.
 */
val Activity.errorHint: TextView get() = findViewById<TextView>(R.id.errorHint)!!
