/*
 * Supplies parking-location rows to an adapter-backed list. getView reuses a recycled row and its
 * ReturnCarListViewHolder stored in the view's tag, then fills in the name, the address and the
 * distance from currentLocation. It shows an icon when capacity equals parkingCount. Tapping a row
 * passes that location to onSelectItemCallBack.
 */
package com.zallerex.mobikeapp.mocar.ui.parking

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.zallerex.android.measurement.NumberFormats
import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.mocar.data.MocarParkingLocation

/**
 * 停车点列表适配器
 */
class CarReturnListAdapter(
    private val context: Context,
    private val dataList: List<MocarParkingLocation>,
    private val currentLocation: Location,
    private val onSelectItemCallBack: (MocarParkingLocation) -> Unit) : BaseAdapter() {

    override fun getCount(): Int = dataList.size

    override fun getItem(position: Int): Any = dataList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ReturnCarListViewHolder
        val view: View
        // A holder is created only when a row is inflated and is kept in its tag, so recycled rows
        // skip the findViewById lookups.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.mocar_layout_park_car_list_item, parent, false)
            holder = ReturnCarListViewHolder(view)
            view.tag = holder
        } else {
            holder = convertView.tag as ReturnCarListViewHolder
            view = convertView
        }
        // The listener is replaced on every bind because recycled rows move to new positions; the
        // position captured here is the row's current one.
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onSelectItemCallBack(dataList[position])
            }
        })
        holder.nameText.text = dataList[position].name
        holder.addressText.text = dataList[position].address
        val distance = dataList[position].location.distance(currentLocation)

        // Distances of 1000 or more are shown in kilometres with one decimal, so 1534.0 becomes
        // about 1.5km. Shorter distances are truncated to whole metres, so 999.7 becomes 999m.
        if (distance >= 1000.0) {
            holder.distanceText.text = NumberFormats.getOneDecimalFixedFormat().format(distance / 1000) + "km"
        } else {
            holder.distanceText.text = distance.toInt().toString() + "m"
        }

        // The icon shows only when capacity exactly equals parkingCount; every other case hides
        // it, which also resets recycled rows.
        if (dataList[position].capacity == dataList[position].parkingCount) {
            holder.icon.visibility = View.VISIBLE
        } else {
            holder.icon.visibility = View.GONE
        }

        return view
    }


    data class ReturnCarListViewHolder(val itemView: View) {
        val nameText = itemView.findViewById<TextView>(R.id.textViewTitle)!!
        val icon = itemView.findViewById<ImageView>(R.id.imageViewGroup)!!
        val addressText = itemView.findViewById<TextView>(R.id.textViewLocation)!!
        val distanceText = itemView.findViewById<TextView>(R.id.textViewDistance)!!
    }

}
