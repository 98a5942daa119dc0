/*
 * RecyclerView adapter that builds each chip in code as a padded TextView. Each bind sets the
 * line's name and a click handler for that position.
 */
package com.zallerex.mobikeapp.minibus

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.zallerex.android.getDensity
import com.zallerex.mobikeapp.minibus.data.MiniBusRecommendLineList

/**
 * The recommended lines as chips, each showing the line's name; a tap hands its line to the
 * listener.
 */
class RecommendLineAdapter(private val listener: BusFlightAdapterListener) :
        RecyclerView.Adapter<RecommendLineAdapter.LineHolder>() {

    interface BusFlightAdapterListener {
        fun onLineClick(lineList: MiniBusRecommendLineList)
    }

    class LineHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    private var lines: List<MiniBusRecommendLineList> = emptyList()

    fun setData(lines: List<MiniBusRecommendLineList>) {
        /**
         * Only swaps the list; the caller must notify the adapter, or the shown rows keep the old
         * count.
         */
        this.lines = lines
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineHolder {
        // Converts 8 dp to pixels and rounds: at density 2.75, 8 * 2.75 + 0.5 = 22.5, which
        // truncates to 22 px.
        val padding = (8 * getDensity() + 0.5f).toInt()
        val text = TextView(parent.context)
        text.setPadding(padding, padding, padding, padding)
        return LineHolder(text)
    }

    override fun onBindViewHolder(holder: LineHolder, position: Int) {
        val line = lines[position]
        holder.text.text = line.lineName
        // The listener is set again on each bind so that a recycled holder reports its current
        // line.
        holder.text.setOnClickListener { listener.onLineClick(line) }
    }

    override fun getItemCount(): Int = lines.size
}
