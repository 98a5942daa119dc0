/*
 * Binds a text message the user sent. The send status controls the visibility of the progress
 * spinner and the resend icon. The text is turned into a styled string with expression images
 * through FaceConversionUtil, and web links in it are made tappable.
 */
package com.synovia.yi.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.synovia.yi.FaceConversionUtil;
import com.synovia.yi.R;
import com.synovia.yi.WebLinkUtils;
import com.synovia.yi.adapter.listview.ViewHolder;
import com.synovia.yi.adapter.listview.base.ItemViewDelegate;
import com.synovia.yiconnect.im.bean.YINewsBean;

public class ChattingSenderTxtDelegate implements ItemViewDelegate<YINewsBean> {
    private ChatMessageAdapter adapter;
    private Context context;
    private ChatMessageAdapter.OnItemClickListener onItemClickListener;

    public ChattingSenderTxtDelegate(Context context, ChatMessageAdapter adapter, ChatMessageAdapter.OnItemClickListener onItemClickListener) {
        this.context = context;
        this.adapter = adapter;
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_chat_text_sent_message;
    }

    @Override
    public boolean isForViewType(YINewsBean item, int position) {
        return "user".equals(item.getIdentity()) && "word".equals(item.getMessageType());
    }


    @Override
    public void convert(final ViewHolder holder, final YINewsBean messageBean, final int position) {
        // send status: "0" sending, "1" sent, "2" failed
        if ("0".equals(messageBean.getSendStatus())) {
            // Here "0" means sending, "1" sent and "2" failed. Any other status changes neither
            // view, leaving the recycled row's previous state in place.
            holder.setVisible(R.id.pb_sending, true);
            holder.setVisible(R.id.re_sending, false);

        } else if ("1".equals(messageBean.getSendStatus())) {
            holder.setVisible(R.id.pb_sending, false);
            holder.setVisible(R.id.re_sending, false);
        } else if ("2".equals(messageBean.getSendStatus())) {
            holder.setVisible(R.id.pb_sending, false);
            holder.setVisible(R.id.re_sending, true);
            // On failure the original text is stored as the resend icon's tag, so the click
            // handler can send it again.
            holder.getView(R.id.re_sending).setTag(messageBean.getYIImTextMessage().getWord());
        }
        // The listener is set again on each bind so that it captures the current position and
        // message of the recycled row.
        holder.setOnClickListener(R.id.re_sending, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onClick(holder.getView(R.id.re_sending), position, messageBean, null);
            }
        });
        TextView textView = (TextView) holder.getView(R.id.tv_chatcontent);

        textView.setText(FaceConversionUtil.getInstace().getExpressionString(context, messageBean.getYIImTextMessage().getWord()));
        // Auto-linking runs after setText, so it works on the converted text that already holds
        // the expression images.
        WebLinkUtils.setAutoLink(textView);
    }


}
