/*
 * Defines the list row for messages whose type is the empty-message marker: it matches only that
 * type, inflates a fixed layout and fills in no data, so the row appears exactly as the layout
 * defines it.
 */
package com.synovia.yi.adapter

import android.content.Context

import com.synovia.yi.R
import com.synovia.yi.adapter.listview.ViewHolder
import com.synovia.yi.adapter.listview.base.ItemViewDelegate
import com.synovia.yiconnect.im.bean.YINewsBean

class ChattingEmptyDelegate(
    private val context: Context,
    private val adapter: ChatMessageAdapter,
    private val onItemClickListener: ChatMessageAdapter.OnItemClickListener
) : ItemViewDelegate<YINewsBean> {

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_chat_empty
    }


    override fun isForViewType(bean: YINewsBean?, i: Int): Boolean {
        return "zallerex_empty_message" == bean?.messageType
    }

    /**
     * Nothing is bound, so the row looks the same at every position.
     */
    override fun convert(holder: ViewHolder?, bean: YINewsBean?, i: Int) {

    }
}
