/*
 * Activity extensions for this layout. Each read searches the window by id again, and !! throws
 * when the view is absent.
 */
package kotlinx.android.synthetic.main.trip_detail_activity

import android.app.Activity
import android.opengl.GLSurfaceView
import android.widget.LinearLayout
import com.zallerex.mobikeapp.R

/**
 * The views of layout trip_detail_activity that its screen names directly, looked up by id.
 */
val Activity.glsurfaceview: GLSurfaceView get() = findViewById<GLSurfaceView>(R.id.glsurfaceview)!!
val Activity.debugView: LinearLayout get() = findViewById<LinearLayout>(R.id.debugView)!!
