package com.zallerex.mobikeapp.message.adapter

import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import com.zallerex.android.getDensity
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.databinding.MessageCardBinding
import com.zallerex.mobikeapp.databinding.MessageImageCardBinding
import com.zallerex.mobikeapp.message.presentation.MessageViewModel
import com.zallerex.mobikeapp.widget.EmptyView
import com.zallerex.modeladx.engine.MessageReadStore
import com.zallerex.modeladx.http.MessageItem

/**
 * Always shows one more row than there are messages: a footer after the last message, or a lone
 * empty view when the list has none.
 */
class MessageListAdapter(
    private val messageDataList: List<MessageItem>,
    private val handleItemClick: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The tag is the adapter position stored in onBindViewHolder; a view whose tag isn't an Int is
     * ignored.
     */
    private val itemClickListener = View.OnClickListener { v ->
        if (messageDataList.isNotEmpty()) {
            val pos = v.tag
            if (pos is Int) handleItemClick(pos)
        }
    }

    private var lastItemCount = 0
    lateinit var emptyView: View
    lateinit var footerView: View

    private var readStatusMap: MutableMap<String, Boolean>? = MessageReadStore.getInstance().getReadMap()?.toMutableMap()

    /**
     * Only ids already in the read map can be marked; returns false when the map is null or lacks
     * the id. Does not notify the adapter, so the caller must rebind.
     */
    fun markAsRead(messageId: String): Boolean {
        readStatusMap?.let {
            if (it.containsKey(messageId)) {
                it[messageId] = true
                return true
            }
        }
        return false
    }

    /**
     * The +1 is the footer, or the empty view at position 0 when the list is empty.
     */
    override fun getItemCount() = messageDataList.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_VALID_CARD -> {
                val viewHolder =
                    BindingViewHolder.inflate<MessageCardBinding>(parent, R.layout.reminder_my_message_item)
                viewHolder.binding.root.setOnClickListener(itemClickListener)
                viewHolder
            }
            TYPE_IMAGE_CARD -> {
                val viewHolder =
                    BindingViewHolder.inflate<MessageImageCardBinding>(parent, R.layout.valid_my_message_item)
                viewHolder.binding.root.setOnClickListener(itemClickListener)
                viewHolder
            }
            TYPE_FOOTER -> {
                footerView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_no_message_footer, parent, false)
                SimpleViewHolder(footerView)
            }
            else -> {
                emptyView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.empty_view, parent, false)
                if (emptyView is EmptyView) {
                    val viewGroup = emptyView as EmptyView
                    viewGroup.setEmptyImg(R.drawable.no_message_img)
                    viewGroup.setEmptyText(R.string.zallerex_empty_message_hint)
                }
                SimpleViewHolder(emptyView)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SimpleViewHolder) {
            // Position 0 of an empty list is the empty view, so only the real footer (position ==
            // size, size > 0) updates visibility.
            if (position > 0 && position == messageDataList.size) {
                updateFooterVisibility()
            }
            return
        }
        // Only card holders reach here, so position is always below size.
        val m = messageDataList[position]
        if (holder is BindingViewHolder<*>) {
            val showRedPoint = isRedPointVisible(m)
            holder.bind(m, showRedPoint)
        }
        holder.itemView.tag = position
        if (position == 0) {
            // 12 dp to pixels, rounded: density 2.0 gives 24.5, truncated to 24.
            val dimen = (12 * getDensity() + 0.5f).toInt()
            val layoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = dimen
        }
        // Every card but the last gets a bottom gap; the footer follows the last.
        if (position != messageDataList.size - 1) {
            val dimen = (12 * getDensity() + 0.5f).toInt()
            val layoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.bottomMargin = dimen
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (messageDataList.isEmpty()) return TYPE_EMPTY_VIEW

        if (position == messageDataList.size) return TYPE_FOOTER

        val m = messageDataList[position]
        val img = m.component5()
        // A network (http/https) URL in the fifth component picks the image card; empty or other
        // strings give the plain card.
        return if (TextUtils.isEmpty(img) || !URLUtil.isNetworkUrl(img)) {
            TYPE_VALID_CARD
        } else {
            TYPE_IMAGE_CARD
        }
    }


    // Shows the footer once a load brought in less than a full page of messages.
    private fun updateFooterVisibility() {
        // Compares with the size at the previous footer bind. From 10 to 15, diff 5 < 10, so
        // shown. Unchanged at 20, 20 % 10 == 0, so hidden; at 23, shown. A shrunk list shows the
        // footer only below one page.
        val diff = messageDataList.size - lastItemCount
        val visibility = when {
            diff < 0 -> messageDataList.size < MAX_PAGE_SIZE
            diff == 0 -> messageDataList.size % MAX_PAGE_SIZE != 0
            else -> diff < MAX_PAGE_SIZE
        }
        footerView.visibility = if (visibility) View.VISIBLE else View.GONE
        lastItemCount = messageDataList.size
    }

    /**
     * True only when the id is in the read map with value false and redPoint is 1; a missing id, a
     * null value or a null map gives false.
     */
    private fun isRedPointVisible(message: MessageItem): Boolean {
        var visible = false
        readStatusMap?.let {
            if (it.containsKey(message.messageId)) {
                val read = it[message.messageId]
                read?.let {
                    visible = it || message.redPoint == 1
                }
                if (read == true) visible = false
            }

        }
        return visible
    }

    class SimpleViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class BindingViewHolder<T : ViewDataBinding>(val binding: T) : RecyclerView.ViewHolder(binding.root) {

        fun bind(itemData: MessageItem, showRedDot: Boolean) {
            // 5 is the generated id of the item's binding variable
            binding.setVariable(5, MessageViewModel(itemData, showRedDot))
            binding.executePendingBindings()
        }

        companion object {
            fun <T : ViewDataBinding> inflate(
                parent: ViewGroup,
                layoutId: Int
            ): BindingViewHolder<T> {
                val binding =
                    DataBindingUtil.inflate<T>(LayoutInflater.from(parent.context), layoutId, parent, false)
                return BindingViewHolder(binding)
            }
        }
    }

    companion object {
        const val TYPE_VALID_CARD = 0
        const val TYPE_IMAGE_CARD = 1
        const val TYPE_FOOTER = 2
        const val TYPE_EMPTY_VIEW = 3
        /**
         * Page size for the footer check.
         */
        private const val MAX_PAGE_SIZE = 10
    }
}
