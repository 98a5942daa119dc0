/*
 * Holds a car row's views, each looked up once by id, with !! failing at once if the layout lacks
 * one. Every row forces the radio image visible and makes the show-all button invisible while
 * keeping its space.
 */
package com.zallerex.mobikeapp.mocar.ui.parking

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zallerex.mobikeapp.R

class CarListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val mileageText = itemView.findViewById<TextView>(R.id.textViewMileRemain)!!
    val plateText = itemView.findViewById<TextView>(R.id.textViewPlateNum)!!
    val radioImage = itemView.findViewById<ImageView>(R.id.imageViewRadio)!!.apply { visibility = View.VISIBLE }
    val battery = itemView.findViewById<View>(R.id.viewBatteryRemain)!!
    init {
        itemView.findViewById<TextView>(R.id.buttonShowAll)!!.visibility = View.INVISIBLE
    }
}
