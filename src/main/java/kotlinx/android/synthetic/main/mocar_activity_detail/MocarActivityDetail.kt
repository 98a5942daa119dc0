/*
 * Activity extensions for this layout. Each read runs findViewById over the window again, so a
 * caller touching one view many times can hold it in a local. The !! turns a missing id into a
 * NullPointerException.
 */
package kotlinx.android.synthetic.main.mocar_activity_detail

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zallerex.infrastructure.animation.PinLoadingParent
import com.zallerex.mobikeapp.R

/**
 * The views of layout mocar_activity_detail that its screen names directly, looked up by id.
 */
val Activity.mapLayer: FrameLayout get() = findViewById<FrameLayout>(R.id.mapLayer)!!
/**
 * Typed as PinLoadingParent, so that class's own members are reachable without a cast.
 */
val Activity.pin_parent: PinLoadingParent get() = findViewById<PinLoadingParent>(R.id.pin_parent)!!
val Activity.textViewReturnPoint: TextView get() = findViewById<TextView>(R.id.textViewReturnPoint)!!
val Activity.customer_service2: ImageView get() = findViewById<ImageView>(R.id.customer_service2)!!
val Activity.locate_myself3: ImageView get() = findViewById<ImageView>(R.id.locate_myself3)!!
val Activity.card_frame: ViewGroup get() = findViewById<ViewGroup>(R.id.card_frame)!!
