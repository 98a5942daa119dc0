/*
 * Defines the chat-list row that offers to hand the user over to a human agent. It matches word
 * messages from the bot whose queue priority is zero and binds a fixed avatar. Its button reports
 * clicks to the adapter's shared click listener.
 */
package com.synovia.yi.adapter

import android.content.Context
import android.view.View

import com.synovia.yi.R
import com.synovia.yi.adapter.listview.ViewHolder
import com.synovia.yi.adapter.listview.base.ItemViewDelegate
import com.synovia.yiconnect.im.bean.YINewsBean

class ChattingHumanServiceDelegate(
    private val context: Context,
    private val adapter: ChatMessageAdapter,
    private val onItemClickListener: ChatMessageAdapter.OnItemClickListener
) : ItemViewDelegate<YINewsBean> {

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_human_service
    }

    override fun isForViewType(bean: YINewsBean?, i: Int): Boolean {
        // Zero queue priority routes the bot's word message here; the accurate-answer delegate
        // requires a nonzero priority, so the two never claim the same message.
        return bean != null && bean.identity == "yibot" && bean.messageType == "word" && bean.yiImTextMessage.queuePriority == 0
    }

    override fun convert(holder: ViewHolder?, bean: YINewsBean?, position: Int) {
        holder?.setImageResource(R.id.iv_userhead, R.drawable.artificial2)
        val tvTurnCustomerService = holder?.getView<View>(R.id.tv_turn_customer_service)
        tvTurnCustomerService?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // There is no content layout to hand back, so the fourth argument is null.
                onItemClickListener.onClick(v, position, bean, null)
            }
        })
    }
}
