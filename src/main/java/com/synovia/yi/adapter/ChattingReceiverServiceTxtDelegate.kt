/*
 * Renders text messages sent by a human agent, which it matches by the "service" identity and the
 * word type. The message text is parsed as HTML and converted to an emoji-aware spannable, and a
 * fixed avatar is shown beside it.
 */
package com.synovia.yi.adapter

import android.content.Context
import android.text.Html
import android.widget.TextView

import com.synovia.yi.FaceConversionUtil
import com.synovia.yi.R
import com.synovia.yi.adapter.listview.ViewHolder
import com.synovia.yi.adapter.listview.base.ItemViewDelegate
import com.synovia.yiconnect.im.bean.YINewsBean

/**
 *人工客服消息
 */
class ChattingReceiverServiceTxtDelegate(
    private val context: Context,
    private val adapter: ChatMessageAdapter,
    private val onItemClickListener: ChatMessageAdapter.OnItemClickListener
) : ItemViewDelegate<YINewsBean> {

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_chat_received_service_msg
    }


    /**
     * The bot's messages use the "yibot" identity, so they never match this test.
     */
    override fun isForViewType(item: YINewsBean, i: Int): Boolean {
        return ("service" == item.identity
                && "word" == item.messageType)
    }

    /**
     * Unlike the other delegates, this one takes non-null parameters, so a null holder or message
     * fails at the call itself.
     */
    override fun convert(holder: ViewHolder, messageBean: YINewsBean, i: Int) {
        holder.setImageResource(R.id.iv_userhead, R.drawable.artificial2)
        val message = holder.getView<TextView>(R.id.tv_chatcontent)
        // Literal span tags are stripped before the HTML parsing and emoji conversion.
        val spannableString = FaceConversionUtil.getInstace().getExpressionString(context, Html.fromHtml(messageBean.yiImTextMessage.word.replace("<span>", "").replace("</span>", "")).toString())
        // The result is plain text with emoji spans, because the HTML formatting was dropped by
        // toString.
        message.text = spannableString
    }
}
