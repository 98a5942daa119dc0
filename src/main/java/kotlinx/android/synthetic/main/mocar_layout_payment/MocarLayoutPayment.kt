/*
 * Fragment extensions that search the fragment's own view by id on every read. The !! checks throw
 * when the fragment has no view yet or no longer has one, or when the id is missing from that
 * view.
 */
package kotlinx.android.synthetic.main.mocar_layout_payment

import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView
import com.zallerex.infrastructure.basic.BaseTextView
import com.zallerex.mobikeapp.R

/**
 * The views of layout mocar_layout_payment that its fragment names directly, looked up by id in
 * the fragment's view.
 */
val Fragment.buttonPay: BaseTextView get() = view!!.findViewById<BaseTextView>(R.id.buttonPay)!!
val Fragment.textViewTotalFeeTitle: TextView get() = view!!.findViewById<TextView>(R.id.textViewTotalFeeTitle)!!
val Fragment.textViewNoCar: TextView get() = view!!.findViewById<TextView>(R.id.textViewNoCar)!!
/**
 * Typed as plain View, so only View members such as visibility are reachable on it.
 */
val Fragment.viewDivider: View get() = view!!.findViewById<View>(R.id.viewDivider)!!
/**
 * Typed as TextView unlike the divider, so its text can be set.
 */
val Fragment.viewNavigate: TextView get() = view!!.findViewById<TextView>(R.id.viewNavigate)!!
val Fragment.textViewPayDetail: TextView get() = view!!.findViewById<TextView>(R.id.textViewPayDetail)!!
val Fragment.textViewPayDiscount: TextView get() = view!!.findViewById<TextView>(R.id.textViewPayDiscount)!!
val Fragment.textViewParkingName: TextView get() = view!!.findViewById<TextView>(R.id.textViewParkingName)!!
val Fragment.textViewAddress: TextView get() = view!!.findViewById<TextView>(R.id.textViewAddress)!!
