/*
 * Renders the bot's recommendation row, which it matches on answer rate 300 for word messages. It
 * shows an optional lead-in sentence above a clickable list built from every question in the
 * message's wordlist. Click handling for that list is set up by AppTools.clickableText.
 */
package com.synovia.yi.adapter

import android.content.Context
import android.widget.TextView

import com.synovia.yi.AppTools
import com.synovia.yi.R
import com.synovia.yi.adapter.listview.ViewHolder
import com.synovia.yi.adapter.listview.base.ItemViewDelegate
import com.synovia.yiconnect.im.bean.YINewsBean

class ChattingReceiverRobotRecommendDelegate(
    private val context: Context,
    private val adapter: ChatMessageAdapter,
    private val onItemClickListener: ChatMessageAdapter.OnItemClickListener
) : ItemViewDelegate<YINewsBean> {

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_chat_robot_recommend
    }

    override fun isForViewType(bean: YINewsBean?, i: Int): Boolean {
        return (bean != null && bean.identity == "yibot" && bean.yiImTextMessage.answerRate == 300 && bean.messageType == "word")
    }

    override fun convert(holder: ViewHolder?, bean: YINewsBean?, i: Int) {
        holder?.setImageResource(R.id.iv_userhead, R.drawable.artificial2)
        val welcome: TextView? = holder?.getView<TextView>(R.id.tv_wel_msg)
        val tvLevelItem: TextView? = holder?.getView<TextView>(R.id.tv_chatcontent)
        val recommendPreMsg: String? = bean?.yiImTextMessage?.recommendPre
        // The lead-in text is written only when the message carries one.
        if (recommendPreMsg != null && welcome != null) {
            welcome.text = recommendPreMsg
        }
        val list = ArrayList<String>()
        // Each question gets a trailing "?", so "How to pay" is shown as "How to pay?".
        bean?.yiImTextMessage?.wordlist?.forEach { list.add("${it.question}?") }
        AppTools.clickableText(context, tvLevelItem, list)
    }
}
