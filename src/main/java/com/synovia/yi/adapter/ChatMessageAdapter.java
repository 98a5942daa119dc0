/*
 * Backs the chat message list: for each message, one of nine registered delegates is picked to
 * supply the row layout and bind it. Each delegate gets the context, this adapter and the same
 * click listener passed to the constructor. Delegates choose rows by the message's identity (for
 * example "user" or "service") and its message type.
 */
package com.synovia.yi.adapter;

import android.content.Context;
import android.view.View;

import com.synovia.yi.adapter.listview.MultiItemTypeAdapter;
import com.synovia.yiconnect.im.bean.YINewsBean;

import java.util.List;

public class ChatMessageAdapter extends MultiItemTypeAdapter<YINewsBean> {

    private OnItemClickListener onItemClickListener;

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public ChatMessageAdapter(Context context, List<YINewsBean> datas, OnItemClickListener onItemClickListener) {
        super(context, datas);
        // Each delegate's isForViewType tests the message's identity and message type. Adding a
        // new message kind means registering another delegate here.
        addItemViewDelegate(new ChattingSenderTxtDelegate(context, this, onItemClickListener));
        addItemViewDelegate(new ChattingSenderImageDelegate(context, this, onItemClickListener));
        addItemViewDelegate(new ChattingReceiverRemindDelegate(context, this, onItemClickListener));
        addItemViewDelegate(new ChattingReceiverImageDelegate(context, this, onItemClickListener));
        addItemViewDelegate(new ChattingEmptyDelegate(context, this, onItemClickListener));
        addItemViewDelegate(new ChattingHumanServiceDelegate(context, this, onItemClickListener));
        addItemViewDelegate(new ChattingReceiverServiceTxtDelegate(context, this, onItemClickListener));
        addItemViewDelegate(new ChattingReceiverRobotAccurateDelegate(context, this, onItemClickListener));
        addItemViewDelegate(new ChattingReceiverRobotRecommendDelegate(context, this, onItemClickListener));

    }

    /**
     * Callbacks that delegates fire on user gestures. The sender delegates call onClick with the
     * tapped view (the resend icon or the image), the row position and the message. They always
     * pass null as the last argument.
     */
    public interface OnItemClickListener {
        void headOnLongClick(String iconUrl, int position);

        void onClick(View view, int position, YINewsBean newsBean, View views);

        boolean onLongClick(View view, int position);
    }
}
