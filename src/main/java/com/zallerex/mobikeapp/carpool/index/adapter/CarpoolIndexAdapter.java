/*
 * Feeds carpool index ad items to a list, one image row per item. updateItems copies the given
 * items into the adapter's own list, so later edits to the caller's list do not show up. It then
 * asks CarpoolExecutor to run notifyDataSetChanged. getView reuses recycled rows through a holder
 * kept in the view tag, then hands the row's image view and position to bindItem.
 */
package com.zallerex.mobikeapp.carpool.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.carpool.CarpoolExecutor;
import com.zallerex.mobikeapp.carpool.index.model.CarPoolAdsBean;
import com.zallerex.mobikeapp.widget.ShapeImageView;

import java.util.ArrayList;
import java.util.List;

public class CarpoolIndexAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<CarPoolAdsBean> items = new ArrayList<>();

    public CarpoolIndexAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void updateItems(List<CarPoolAdsBean> list) {
        // A null list leaves the current items and the list display unchanged and triggers no
        // notification.
        if (list != null) {
            items.clear();
            items.addAll(list);
            // The refresh is passed to CarpoolExecutor rather than called directly, so it runs
            // wherever that executor runs it, after the items are replaced.
            CarpoolExecutor.execute(new Runnable() {
                @Override
                public final void run() {
                    notifyDataSetChanged();
                }
            });
        }

    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // Row ids are the positions themselves, so they move when items are inserted or removed.
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AdViewHolder holder;
        if (convertView == null) {
            holder = new AdViewHolder();
            convertView = this.inflater.inflate(R.layout.carpool_index_ad_layout, null);
            holder.imageView = (ShapeImageView) convertView.findViewById(R.id.carpool_index_list_item);
            convertView.setTag(holder);
        } else {
            Object tag = convertView.getTag();
            holder = (AdViewHolder) tag;
        }

        // Position indexes items directly and is expected to be below getCount.
        this.bindItem(holder.imageView, position);
        return convertView;
    }

    // Reads the ad's values; nothing is bound to the view.
    private void bindItem(ShapeImageView imageView, int position) {
        items.get(position).getImageUrl();
        items.get(position).getUrl();
    }

    class AdViewHolder {
        ShapeImageView imageView;
    }
}
