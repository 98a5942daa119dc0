/*
 * Binds a MiniBusRecommendLineResponse to a horizontal chip list. The init block attaches the
 * layout manager and adapter to one RecyclerView. onValueChanged later feeds the nearby line list
 * into that adapter or hides the view. A chip tap goes through the adapter listener, either to
 * login or to MiniCalendarActivity.
 */
package com.zallerex.mobikeapp.minibus

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.minibus.base.ViewBinder
import com.zallerex.mobikeapp.minibus.data.MiniBusRecommendLineList
import com.zallerex.mobikeapp.minibus.data.MiniBusRecommendLineResponse
import com.zallerex.mobikeapp.minibus.ui.MiniCalendarActivity
import zallerex.android.common.services.ServiceLocator
import java.io.Serializable

/**
 * Shows the recommended mini bus lines as chips; tapping a line opens the booking calendar.
 */
class RecommendLineHolder(view: View) : ViewBinder<MiniBusRecommendLineResponse>(view) {

    /**
     * Assigned once in init; onValueChanged refills this same adapter instance instead of
     * replacing it.
     */
    lateinit var adapter: RecommendLineAdapter

    init {
        val layoutManager = ChipsLayoutManager.newBuilder(view.context)
                .setChildGravity(Gravity.TOP).setScrollingEnabled(true)
                .setGravityResolver(FixedSpanGravity)
                .setOrientation(ChipsLayoutManager.HORIZONTAL).setRowStrategy(1).build()
        view.findViewById<RecyclerView>(R.id.minibus_recommend_recycle).layoutManager = layoutManager
        adapter = RecommendLineAdapter(object : RecommendLineAdapter.BusFlightAdapterListener {
            override fun onLineClick(lineList: MiniBusRecommendLineList) {
                // Booking requires a logged-in user
                if (!ServiceLocator.Companion.get().accountService().isLoggedIn()) {
                    ServiceLocator.Companion.get().accountService().login(view.context)
                    // Only login is started here and the tap is dropped, so after logging in the
                    // user must tap the line again to reach the calendar.
                    return
                }
                val intent = Intent(view.context, MiniCalendarActivity::class.java)
                // The cast selects the Serializable putExtra overload; if the station object is
                // not Serializable, the cast throws ClassCastException when the line is tapped.
                intent.putExtra("start_location", lineList.startStationOrigin as Serializable)
                intent.putExtra("end_location", lineList.endStationOrigin as Serializable)
                intent.putExtra("line_id", lineList.lineId)
                intent.putExtra("dirct_type", lineList.directType)
                // The booking time is the moment of the tap in epoch milliseconds, not a time the
                // user picked.
                intent.putExtra("book_time", System.currentTimeMillis())
                view.context?.startActivity(intent)
            }

        })
        view.findViewById<RecyclerView>(R.id.minibus_recommend_recycle).adapter = adapter
        view.findViewById<RecyclerView>(R.id.minibus_recommend_recycle)
    }

    override fun onValueChanged(data: MiniBusRecommendLineResponse) {
        // Only lineList is null-checked; a null or empty list hides the view and leaves the
        // adapter holding its previous lines.
        if (data.nearBy.lineList != null && data.nearBy.lineList.size > 0) {
            view.visibility = View.VISIBLE
            adapter.setData(data.nearBy.lineList)
            adapter.notifyDataSetChanged()
        } else {
            view.visibility = View.GONE
        }
    }

    object FixedSpanGravity : IChildGravityResolver {
        override fun getItemGravity(position: Int): Int {
            return 3
        }
    }


}
