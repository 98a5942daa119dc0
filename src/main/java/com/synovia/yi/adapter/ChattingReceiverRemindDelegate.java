/*
 * Shows a "remind" text message from the "service" side. The message's text word is placed in a
 * single TextView.
 */
package com.synovia.yi.adapter;

import android.content.Context;
import android.widget.TextView;

import com.synovia.yi.R;
import com.synovia.yi.adapter.listview.ViewHolder;
import com.synovia.yi.adapter.listview.base.ItemViewDelegate;
import com.synovia.yiconnect.im.bean.YINewsBean;

class ChattingReceiverRemindDelegate implements ItemViewDelegate<YINewsBean> {
    private ChatMessageAdapter adapter;
    private Context context;
    private ChatMessageAdapter.OnItemClickListener onItemClickListener;

    public ChattingReceiverRemindDelegate(Context context, ChatMessageAdapter adapter, ChatMessageAdapter.OnItemClickListener onItemClickListener) {
        this.context = context;
        this.adapter = adapter;
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_chat_remind_received_message;
    }

    @Override
    public boolean isForViewType(YINewsBean item, int position) {
        // A null identity or message type yields false, because the literal is the receiver of
        // equals.
        return "service".equals(item.getIdentity()) && "remind".equals(item.getMessageType());
    }


    @Override
    public void convert(ViewHolder holder, final YINewsBean newsBean, final int position) {
        // The text comes from the message's text sub-object. The message and that sub-object must
        // both be non-null for this bind to succeed.
        TextView view = (TextView) holder.getView(R.id.tv_single_message);
        view.setText(newsBean.getYIImTextMessage().getWord());
    }

}
