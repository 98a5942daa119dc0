/*
 * Lists the user's cars in a RecyclerView and reports which one is picked. onBindViewHolder stores
 * each row's position in the row view's tag, and the adapter itself is the click listener that
 * reads that tag back. A click sets selectedCar but calls onSelectCarCallback only if selectedType
 * was already set from outside. Callers fill data and refresh the list themselves; clear empties
 * the data and both selections.
 */
package com.zallerex.mobikeapp.mocar.ui.parking

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.mocar.data.MocarParkingCarInfo
import com.zallerex.mobikeapp.mocar.data.MocarParkingCarType
import com.zallerex.mobikeapp.ui.setTextInDinRegular
import com.zallerex.mobikeapp.ui.setTextWithNumbersInDinRegular

class CarListAdapter(
    private val onSelectCarCallback: (MocarParkingCarInfo, MocarParkingCarType) -> Unit
) : RecyclerView.Adapter<CarListViewHolder>(), View.OnClickListener {
    val data = ArrayList<MocarParkingCarInfo>()
    var selectedCar: MocarParkingCarInfo? = null
    var selectedType: MocarParkingCarType? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.mocar_car_list_item, parent, false)
        view.setOnClickListener(this)
        return CarListViewHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onClick(v: View?) {
        // A null view or a missing tag falls back to -1, which the check below ignores.
        val position = (v?.tag ?: -1) as Int
        if (position >= 0) {
            // Selecting does not notify the adapter, so the radio images change only when rows are
            // next bound.
            selectedCar = data[position]

            val car = selectedCar
            val type = selectedType
            if (car != null && type != null) {
                onSelectCarCallback(car, type)
            }
        }
    }

    override fun onBindViewHolder(holder: CarListViewHolder, position: Int) {
        val carInfo = data[position]
        holder.itemView.tag = position
        holder.mileageText.setTextWithNumbersInDinRegular("${carInfo.bmsEnduranceMileage} 公里")
        // The remaining energy is applied directly as the level of the battery view's background
        // drawable.
        holder.battery.background.level = carInfo.bmsRemainingEnergy
        holder.plateText.setTextInDinRegular(carInfo.plateNumber)
        // The checked radio is chosen by matching plate numbers, not object identity, so a
        // reloaded car with the same plate stays checked.
        if (selectedCar?.plateNumber == carInfo.plateNumber) {
            holder.radioImage.setImageResource(R.drawable.mocar_radio_checked)
        } else {
            holder.radioImage.setImageResource(R.drawable.mocar_radio_unchecked)
        }

    }

    /**
     * This does not notify the adapter, so the caller must refresh the list afterwards.
     */
    fun clear() {
        data.clear()
        selectedCar = null
        selectedType = null
    }
}
