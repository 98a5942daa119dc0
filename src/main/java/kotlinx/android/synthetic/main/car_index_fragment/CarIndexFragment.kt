/*
 * These are Activity extensions, though the layout is a fragment's. findViewById searches the
 * activity's whole window, so they find these views only once the fragment's views are attached
 * there.
 */
package kotlinx.android.synthetic.main.car_index_fragment

import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.zallerex.mobikeapp.R

/**
 * The views of layout car_index_fragment that its screens name directly, looked up by id.
 */
val Activity.mapview_container: FrameLayout get() = findViewById<FrameLayout>(R.id.mapview_container)!!
val Activity.search_center_overlay: LinearLayout get() = findViewById<LinearLayout>(R.id.search_center_overlay)!!
