/*
 * Binds the list of share channels into grid cells and reports item clicks and the end of binding
 * to the listeners the owner sets. Binding takes one of two paths. If textMap is empty, clicks are
 * wired at once. If textMap has entries and the context is a ShareActivity, the bubble text is
 * fetched from that activity. A one-shot global layout listener then measures the text, stores it
 * on the item only if it fits, places the bubble and only then wires the click. Both paths call
 * onDataLoaded when the last position is bound.
 */
package com.sankuai.android.share;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.android.share.bean.ShareItem;
import com.sankuai.android.share.util.DisplayUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 分享平台列表适配器
 */
public class ShareGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 数据list
    private List<ShareItem> shareItems;
    // Context
    private Context context;

    // 当前Item的点击事件
    private OnItemClickListener clickListener;

    // 当前数据发生改变的监听
    private OnDataLoadListener dataListener;

    // 特化文本需要显示文案特定的渠道信息
    private HashMap<String, String> textMap;

    // 事件通知监听
    interface OnDataLoadListener {
        /**
         * Receives the adapter's own list, including any bubble texts stored on its items by the
         * time the last position is bound.
         */
        void onDataLoaded(List<ShareItem> shareItems);
    }

    /**
     * The lists are kept by reference, so the bubble path changes the caller's ShareItem objects
     * through setBubbleText.
     */
    public ShareGridAdapter(Context context, List<ShareItem> shareItems, HashMap<String, String> textMap) {
        this.context = context;
        this.shareItems = shareItems;
        this.textMap = textMap;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return new ShareViewHolder(
                LayoutInflater.from(context).inflate(R.layout.share_griditem_base_share, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ShareViewHolder) {
            final ShareViewHolder viewHolder = (ShareViewHolder) holder;

            // getItem returns null for a position outside the list, so such a holder is left as it
            // was.
            final ShareItem item = getItem(position);
            if (item == null) {
                return;
            }
            // A drawable set on the item takes precedence over its icon resource id.
            if (item.getIconDrawable() != null) {
                viewHolder.iconView.setImageDrawable(item.getIconDrawable());
            } else {
                viewHolder.iconView.setImageResource(item.getIconRes());
            }
            viewHolder.nameView.setText(item.getName());

            // The bubble's text width is only known after layout, which is why the rest of this
            // path runs in a global layout listener.
            if (textMap != null && textMap.size() > 0) {
                if (context instanceof ShareActivity) {
                    final String bubbleText = ((ShareActivity) context).getBubbleText(item.getChannel());
                    viewHolder.bubbleView.setText(bubbleText);

                    ViewTreeObserver vto = viewHolder.bubbleView.getViewTreeObserver();
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // 气泡按照当前Item的中线对齐，以气泡宽度的一半进行计算；文字过长 (超过30DP) 时不显示气泡
                            int width = viewHolder.bubbleView.getLayout().getWidth();
                            // The text must be non-empty and at most 30dp wide, e.g. 90px at a
                            // density of 3, before it is stored on the item.
                            if (width > 0 && width <= DisplayUtils.dp2px(context, 30.0F)) {
                                shareItems.get(position).setBubbleText(bubbleText);

                            }
                            // On this path the cell becomes clickable only after its first layout
                            // pass, and the click reads the item again from the list by position.
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (clickListener != null) {
                                        clickListener.onItemClick(shareItems.get(position));
                                    }
                                }
                            });
                            // Binding the last position reports the list, so the listener sees
                            // bubble texts stored by layouts that have already run.
                            if (position == shareItems.size() - 1 && dataListener != null) {
                                dataListener.onDataLoaded(shareItems);
                            }

                            if (width > 0 && width <= DisplayUtils.dp2px(context, 30.0F)) {
                                viewHolder.bubbleView.setVisibility(View.VISIBLE);
                                int bubbleWidth = viewHolder.bubbleView.getWidth();
                                ConstraintLayout.LayoutParams layoutParams =
                                        (ConstraintLayout.LayoutParams) viewHolder.bubbleView.getLayoutParams();
                                // Centres the bubble on a 30dp-wide icon, e.g. a 20px bubble with
                                // 15dp = 45px gives a margin change of 45 - 10 = 35px. The change
                                // is applied to the holder's original margin, so binding a
                                // recycled holder again gives the same result.
                                layoutParams.leftMargin = viewHolder.bubbleBaseMargin
                                        + DisplayUtils.dp2px(context, 15.0F) - bubbleWidth / 2;
                                viewHolder.bubbleView.setLayoutParams(layoutParams);
                                // Removing the listener makes this code run once per bind;
                                // otherwise every later layout would set the click listener, the
                                // margin and the data callback again.
                                viewHolder.bubbleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                // INVISIBLE keeps the bubble's space in the cell, so the layout
                                // does not shift when a bubble is hidden.
                                viewHolder.bubbleView.setVisibility(View.INVISIBLE);
                                viewHolder.bubbleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
                }
            } else {
                // Without bubbles, the item captured at bind time is passed to the click listener
                // directly.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onItemClick(item);
                        }
                    }
                });

                if (position == shareItems.size() - 1 && dataListener != null) {
                    dataListener.onDataLoaded(shareItems);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which also makes getItem reject every position.
        return shareItems == null ? 0 : shareItems.size();
    }

    private class ShareViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView; // 图标
        public TextView nameView; // 名称
        public TextView bubbleView; // 气泡
        /**
         * The left margin from the inflated layout, taken before any bind changes it; bubble
         * placement is always computed from this value.
         */
        public int bubbleBaseMargin;

        public ShareViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.share_image);
            nameView = (TextView) view.findViewById(R.id.share_name);
            bubbleView = (TextView) view.findViewById(R.id.share_shareBubbleTextView);
            bubbleBaseMargin = ((ViewGroup.MarginLayoutParams) bubbleView.getLayoutParams()).leftMargin;
        }
    }

    /**
     * Item的点击接口
     */
    public interface OnItemClickListener {
        void onItemClick(ShareItem item);
    }

    /**
     * 设置列表的item点击事件
     */
    void setItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 设置当前数据发生变化的事件
     */
    void setDataListener(OnDataLoadListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * 获取对应位置的数据ShareItem
     */
    private ShareItem getItem(int position) {
        // Valid positions run from 0 to getItemCount() - 1, e.g. 0 to 4 for five items.
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        return shareItems.get(position);
    }
}
