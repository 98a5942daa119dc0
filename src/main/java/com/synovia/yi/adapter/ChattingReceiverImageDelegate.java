/*
 * Binds an image message received from the "service" side into a row. The image is loaded from the
 * message's image URL with Picasso into the row's iv_chatImage view.
 */
package com.synovia.yi.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.synovia.yi.R;
import com.synovia.yi.adapter.listview.ViewHolder;
import com.synovia.yi.adapter.listview.base.ItemViewDelegate;
import com.synovia.yiconnect.im.bean.YINewsBean;

public class ChattingReceiverImageDelegate implements ItemViewDelegate<YINewsBean> {

    private ChatMessageAdapter adapter;
    private Context context;
    private ChatMessageAdapter.OnItemClickListener onItemClickListener;

    public ChattingReceiverImageDelegate(Context context, ChatMessageAdapter adapter, ChatMessageAdapter.OnItemClickListener onItemClickListener) {
        this.context = context;
        this.adapter = adapter;
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_chat_received_image_message;
    }

    @Override
    public boolean isForViewType(YINewsBean item, int position) {
        // Comparing against the string literals means a null identity or message type yields false
        // instead of throwing.
        return "service".equals(item.getIdentity()) && "image".equals(item.getMessageType());
    }


    @Override
    public void convert(ViewHolder holder, final YINewsBean newsBean, final int position) {
        // A null message leaves the row unbound, so a recycled row keeps its old content.
        if (null == newsBean) {
            return;
        }
        final ImageView view = (ImageView) holder.getView(R.id.iv_chatImage);
        // This call sets no placeholder. The image URL comes from the message's image sub-object,
        // which must be non-null here.
        Picasso.with(context)
                .load(newsBean.getYIImImageMessage().getImageUrl())
                .into(view);
    }

}
