package com.zallerex.mobikeapp.message.ui

import android.support.v7.widget.RecyclerView
import com.zallerex.modeladx.http.MessageItem
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout

fun refreshAdapter(recyclerView: RecyclerView, list: List<MessageItem>?) {
    // A null list skips notifying; an empty list still refreshes the adapter.
    if (list != null) {
        val adapter = recyclerView.adapter
        adapter?.notifyDataSetChanged()
    }
}

fun setRefreshListener(swipyRefreshLayout: SwipyRefreshLayout, listener: SwipyRefreshLayout.OnRefreshListener) {
    swipyRefreshLayout.setOnRefreshListener(listener)
}
