/*
 * Fragment extensions that share one private helper, which takes the fragment's root view and
 * searches it by id with a !! on each step. Reading any property before onCreateView has given a
 * view, or after onDestroyView, throws.
 */
package kotlinx.android.synthetic.main.fragment_minibus

import android.support.v4.app.Fragment
import android.view.View
import android.widget.Button
import com.zallerex.mobikeapp.R

/**
 * The views of layout fragment_minibus that its fragment names directly, looked up by id.
 */
private fun <T : View> Fragment.find(id: Int): T = view!!.findViewById<T>(id)!!

/**
 * The helper's type argument is inferred from the declared property type, here Button.
 */
val Fragment.btn_query: Button get() = find(R.id.btn_query)
val Fragment.cv_head: View get() = find(R.id.cv_head)
val Fragment.cv_state: View get() = find(R.id.cv_state)
val Fragment.ll_state: View get() = find(R.id.ll_state)
val Fragment.ll_city: View get() = find(R.id.ll_city)
val Fragment.station_start_buy_layout: View get() = find(R.id.station_start_buy_layout)
val Fragment.station_end_buy_layout: View get() = find(R.id.station_end_buy_layout)
val Fragment.ll_forward: View get() = find(R.id.ll_forward)
