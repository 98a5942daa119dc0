/*
 * Activity extensions for this layout. Each read is a fresh findViewById over the window, and !!
 * throws when the id is not in the current content view.
 */
package kotlinx.android.synthetic.main.mocar_drive_id_verify_activity

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.zallerex.mobikeapp.R

/**
 * The views of layout mocar_drive_id_verify_activity that its screen names directly, looked up by id.
 */
val Activity.textDrivingHint: TextView get() = findViewById<TextView>(R.id.textDrivingHint)!!
val Activity.driveId: View get() = findViewById<View>(R.id.driveId)!!
/**
 * errorHint is also declared in the mocar_id_info_activity package, so a file importing both needs
 * an import alias for one of them.
 */
val Activity.errorHint: TextView get() = findViewById<TextView>(R.id.errorHint)!!
val Activity.submitDrivingIdButton: Button get() = findViewById<Button>(R.id.submitDrivingIdButton)!!
val Activity.imgDrivingCamera: ImageView get() = findViewById<ImageView>(R.id.imgDrivingCamera)!!
val Activity.imgDrivingId: ImageView get() = findViewById<ImageView>(R.id.imgDrivingId)!!
