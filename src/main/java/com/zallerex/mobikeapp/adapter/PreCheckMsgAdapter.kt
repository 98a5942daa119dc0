/*
 * Feeds a list view with warning entries, each shown as a title, optional link text and a message.
 * setData replaces the adapter's own list and asks the view to redraw. getView then reuses rows
 * through a holder stored in each row's tag, so a row's child views are looked up only once.
 */
package com.zallerex.mobikeapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.zallerex.android.setVisibleOrGone
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.data.precheck.WarnInfo

class PreCheckMsgAdapter(private val context: Context) : BaseAdapter() {

    /**
     * The adapter owns this list and copies the caller's items into it, so later changes to the
     * caller's list are not seen until setData runs again.
     */
    private val warnList: MutableList<WarnInfo> = ArrayList()

    override fun getItem(position: Int): Any? {
        return getWarnInfo(position)
    }

    override fun getCount(): Int {
        return warnList.size
    }

    /**
     * An empty input leaves the adapter empty. notifyDataSetChanged makes the attached view call
     * getCount and getView again.
     */
    fun setData(list: List<WarnInfo>) {
        if (warnList.size > 0) {
            warnList.clear()
        }
        warnList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Only the upper bound is checked, so index 3 on a 3-item list returns null instead of
     * throwing.
     */
    fun getWarnInfo(position: Int): WarnInfo? {
        return if (warnList.count() > position) warnList[position] else null
    }

    /**
     * Created once for each freshly inflated row and stored in that row's tag. getView depends on
     * this when it casts a recycled row's tag back to ViewHolder.
     */
    class ViewHolder(rootView: View) {
        val titleView: TextView
        val rightView: TextView
        val messageView: TextView

        init {
            this.titleView = rootView.findViewById<TextView>(com.zallerex.mobikeapp.passport.R.id.tv_title)!!
            this.rightView = rootView.findViewById<TextView>(R.id.tv_right)!!
            this.messageView = rootView.findViewById<TextView>(R.id.tv_message)!!
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val itemView: View
        val viewHolder: ViewHolder

        // A recycled row already holds its ViewHolder in its tag, so only a new inflation needs
        // the findViewById lookups.
        if (convertView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_pre_check_msg_layout, null)
            viewHolder = ViewHolder(itemView)
            itemView.tag = viewHolder
        } else {
            itemView = convertView
            viewHolder = itemView.tag as ViewHolder
        }

        if (position < warnList.count()) {
            with(warnList[position]) {
                viewHolder.titleView.text = this.title ?: ""
                viewHolder.rightView.text = this.linkMsg ?: ""
                viewHolder.messageView.text = this.message ?: ""
                // Passes true only for a non-empty linkMsg. A null linkMsg becomes false through
                // the elvis operator.
                viewHolder.rightView.setVisibleOrGone(this.linkMsg?.isNotEmpty()?:false)
            }
        }

        return itemView
    }


    /**
     * Item ids are plain positions, so an id points at a different entry after setData changes the
     * list.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
