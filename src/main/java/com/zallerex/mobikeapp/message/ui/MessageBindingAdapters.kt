package com.zallerex.mobikeapp.message.ui

import android.support.v7.widget.RecyclerView
import com.zallerex.modeladx.http.MessageItem
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout

fun refreshAdapter(recyclerView: RecyclerView, list: List<MessageItem>?) {
    // A null or empty list skips notifying, so the adapter is not refreshed when the list becomes
    // empty.
    if (list != null && list.isNotEmpty()) {
        val adapter = recyclerView.adapter
        adapter?.notifyDataSetChanged()
    }
}

fun setRefreshListener(swipyRefreshLayout: SwipyRefreshLayout, listener: SwipyRefreshLayout.OnRefreshListener) {
    swipyRefreshLayout.setOnRefreshListener(listener)
}
