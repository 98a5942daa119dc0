/*
 * Shows a wheel picker of money amounts and reports the confirmed amount to the listener given at
 * construction. Each call to show dismisses any earlier picker and builds a new one over fresh
 * items. Each item is labelled as a formatted minor-unit amount, or as the no-fee string when it
 * is 0. A selection reaches the listener only through the custom confirm button.
 */
package com.zallerex.mobikeapp.carpool.index.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.OptionsPickerView
import com.bigkoo.pickerview.model.IPickerViewData
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.ui.i18ncopy.formatWithMinorUnits

class MoneyPickerDialog(private var context: Context, private val listener: OnMoneySelectListener) {
    private var pickerView: OptionsPickerView<Any>? = null

    private val items: ArrayList<MoneyPickerItem> = arrayListOf()

    public fun show(mMoney:Int , moneyList: ArrayList<Int>) {
        if (pickerView != null) {
            dismissPicker()
        }
        val items = ArrayList<MoneyPickerItem>()
        for(money in moneyList){
            val item = MoneyPickerItem(money,context)
            items.add(item);
        }
        // options1 is the wheel position, so it indexes the local items list that was built in the
        // same order as moneyList.
        val selectListener = OptionsPickerView.OnOptionsSelectListener { options1, option2, options3, v ->
            val selectedItem = items[options1]
            notifySelected(selectedItem!!.money)
        }
        pickerView = OptionsPickerView.Builder(context, selectListener)
                .setLayoutRes(R.layout.time_select_dialog) { view ->
                    val btnSubmit = view?.findViewById<View>(R.id.btn_submit) as TextView
                    // returnData runs before dismiss so the current wheel choice is delivered to
                    // selectListener while the picker still exists.
                    btnSubmit.setOnClickListener {// 确定按钮
                                pickerView?.returnData()
                                pickerView?.dismiss()
                    }

                    val ivCancel = view.findViewById<View>(R.id.btn_cancel) as TextView
                    ivCancel.setOnClickListener { // 取消按钮
                        pickerView?.dismiss()
                    }
                }
                .setContentTextSize(18)
                .setTitleText(context.getString(R.string.taxi_money_title))
                .setTextColorCenter(Color.parseColor("#373737"))
                .setLineSpacingMultiplier(3f)
                .build()
        // With an empty list the picker is built but never filled or shown, so nothing is
        // reported.
        if (items.isEmpty()) {
            return
        }
        pickerView?.setPicker(items, null, null)
        // the matching entry is not preselected
        for (i in 0 until moneyList.size) {
            if (moneyList[i] == mMoney) {
            }
        }
        pickerView?.show()
    }

    private fun notifySelected(money: Int) {
        listener.onMoneySelected(money)
    }

    /**
     * Clearing the reference lets the next show start from a fresh builder.
     */
    private fun dismissPicker() {
        pickerView?.dismiss()
        pickerView = null
    }

    interface OnMoneySelectListener {
        fun onMoneySelected(money: Int)
    }

    /**
     * Amount 0 maps to the no-fee string. Any other value, negatives included, is widened to Long
     * and formatted as minor units.
     */
    data class MoneyPickerItem(val money: Int, private var ctx: Context) : IPickerViewData {
        override fun getPickerViewText(): String {
            return if (money != 0) {
                formatWithMinorUnits(money.toLong())
            } else ctx.getString(R.string.taxi_fee_no)
        }
    }
}
