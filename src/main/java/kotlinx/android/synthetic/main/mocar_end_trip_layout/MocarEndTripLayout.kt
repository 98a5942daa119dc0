/*
 * Fragment extensions that look in the fragment's own view, not the activity window, so they see
 * only this fragment's views. Each read makes two !! checks. The first fails when view is null,
 * which it is before onCreateView returns and after onDestroyView. The second fails when the id is
 * absent. Either failure throws a NullPointerException.
 */
package kotlinx.android.synthetic.main.mocar_end_trip_layout

import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zallerex.mobikeapp.R

/**
 * The views of layout mocar_end_trip_layout that its fragment names directly, looked up by id in
 * the fragment's view.
 */
val Fragment.evaluate: View get() = view!!.findViewById<View>(R.id.evaluate)!!
val Fragment.evaluateTxt: TextView get() = view!!.findViewById<TextView>(R.id.evaluateTxt)!!
val Fragment.endTripPayDetail: TextView get() = view!!.findViewById<TextView>(R.id.endTripPayDetail)!!
val Fragment.endTripPayDiscount: TextView get() = view!!.findViewById<TextView>(R.id.endTripPayDiscount)!!
val Fragment.endTripCarPreview: ImageView get() = view!!.findViewById<ImageView>(R.id.endTripCarPreview)!!
val Fragment.endTripPlateNum: TextView get() = view!!.findViewById<TextView>(R.id.endTripPlateNum)!!
val Fragment.endTripCarModel: TextView get() = view!!.findViewById<TextView>(R.id.endTripCarModel)!!
val Fragment.endTripFeeTillNow: TextView get() = view!!.findViewById<TextView>(R.id.endTripFeeTillNow)!!
