/*
 * Binds an image message the user sent. The send status switches the row between a progress
 * spinner and a resend icon. Both the resend icon and the image forward taps to the adapter's
 * listener, along with the row position and message. The picture is loaded with Picasso from a
 * path that AppTools works out from the message.
 */
package com.synovia.yi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;
import com.synovia.yi.AppTools;
import com.synovia.yi.R;
import com.synovia.yi.adapter.listview.ViewHolder;
import com.synovia.yi.adapter.listview.base.ItemViewDelegate;
import com.synovia.yi.view.BubbleImageView;
import com.synovia.yiconnect.im.bean.YINewsBean;

public class ChattingSenderImageDelegate implements ItemViewDelegate<YINewsBean> {

    private ChatMessageAdapter adapter;
    private Context context;
    private final int HALF_TRANSPARENT = Color.parseColor("#77000000");
    private ChatMessageAdapter.OnItemClickListener onItemClickListener;

    public ChattingSenderImageDelegate(Context context, ChatMessageAdapter adapter, ChatMessageAdapter.OnItemClickListener onItemClickListener) {
        this.context = context;
        this.adapter = adapter;
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_chat_send_image_message;
    }

    @Override
    public boolean isForViewType(YINewsBean item, int position) {
        return "user".equals(item.getIdentity()) && "image".equals(item.getMessageType());
    }


    @Override
    public void convert(final ViewHolder holder, final YINewsBean newsBean, final int position) {
        if (null == newsBean) {
            return;
        }
        final BubbleImageView view = (BubbleImageView) holder.getView(R.id.iv_chatImage);
        ImageView reSending = (ImageView) holder.getView(R.id.re_sending);
        ProgressBar pbSending = (ProgressBar) holder.getView(R.id.pb_sending);
        // Status "0" means sending, "1" sent and "2" failed. Any other value matches no branch, so
        // the spinner and resend icon keep whatever visibility the recycled row last had.
        if (newsBean.getSendStatus().equals("0")) {
            reSending.setVisibility(View.GONE);
            pbSending.setVisibility(View.VISIBLE);
        } else if (newsBean.getSendStatus().equals("2")) {
            // Clearing the color filter on failure or success removes any tint a recycled row may
            // still carry on this image view.
            view.setColorFilter(null);
            reSending.setVisibility(View.VISIBLE);
            pbSending.setVisibility(View.GONE);
            // The resend icon's tag holds the payload to send again: the raw image data when
            // present, otherwise the image URL.
            holder.getView(R.id.re_sending).setTag(newsBean.getYIImImageMessage().getImageData() != null ? newsBean.getYIImImageMessage().getImageData() : newsBean.getYIImImageMessage().getImageUrl());
        } else if (newsBean.getSendStatus().equals("1")) {
            view.setColorFilter(null);
            reSending.setVisibility(View.GONE);
            pbSending.setVisibility(View.GONE);
        }
        // The listeners are set again on every bind because rows are recycled. Each new anonymous
        // listener captures this bind's position and message, so a tap reports the row currently
        // shown.
        holder.setOnClickListener(R.id.re_sending, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onClick(holder.getView(R.id.re_sending), position, newsBean, null);
            }
        });
        holder.setOnClickListener(R.id.iv_chatImage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onClick(holder.getView(R.id.iv_chatImage), position, newsBean, null);
            }
        });
        String imagePath = AppTools.getImagePath(newsBean);

        // The drawable "picture" shows while the image loads.
        Picasso.with(context)
                .load(imagePath)
                .placeholder(R.drawable.picture)
                .into(view);
    }

}
