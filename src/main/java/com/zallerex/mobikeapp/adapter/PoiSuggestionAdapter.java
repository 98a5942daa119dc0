/*
 * Adapts a list of place search suggestions to a ListView, drawing each as an icon by kind, a
 * keyword and an optional district line. It keeps its own list instead of ArrayAdapter's storage,
 * so getCount and getItem are overridden to read it. getView reuses rows through a tagged holder.
 */
package com.zallerex.mobikeapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.data.PoiSearchSugItem;

import java.util.ArrayList;
import java.util.List;

/**
 * POI搜索建议适配器
 */
@Deprecated
public class PoiSuggestionAdapter extends ArrayAdapter {
    private Context context;
    private View headerView;
    /**
     * Stays null until the first setItems call; getCount, getSugItem and addLocation read it, so
     * setItems has to come first.
     */
    private List<PoiSearchSugItem> items;

    public PoiSuggestionAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents rather than the list object, copying from the argument; it does not
     * notify, so callers refresh the view themselves.
     */
    public void setItems(List<PoiSearchSugItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items.clear();
        }
        this.items.addAll(items);
    }

    public void addLocation(String keyword, String address) {
        // Appends a LOCATION row at the end without notifying the view.
        this.items.add(new PoiSearchSugItem(PoiSearchSugItem.SugItemType.LOCATION, keyword, address));
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getSugItem(position);
    }

    public PoiSearchSugItem getSugItem(int position) {
        return this.items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh inflate builds a holder; recycled views keep the one stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.poi_search_sug_item, parent, false);

            PoiSuggestionViewHolder holder = new PoiSuggestionViewHolder();
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.poi_search_type_icon);
            holder.keywordText = (TextView) convertView.findViewById(R.id.poi_search_keyword_text);
            holder.districtText = (TextView) convertView.findViewById(R.id.poi_search_district);
            holder.divider = convertView.findViewById(R.id.poi_search_listview_divider);
            convertView.setTag(holder);
        }

        PoiSearchSugItem item = getSugItem(position);
        if (item != null) {
            PoiSuggestionViewHolder holder = (PoiSuggestionViewHolder) convertView.getTag();
            // HISTORY gets its own icon; LOCATION and any other type share the location icon.
            switch (item.type) {
                case HISTORY:
                    holder.typeIcon.setImageResource(R.drawable.poi_search_type_history);
                    break;
                case LOCATION:
                    holder.typeIcon.setImageResource(R.drawable.poi_search_type_location);
                    break;
                default:
                    holder.typeIcon.setImageResource(R.drawable.poi_search_type_location);
                    break;
            }
            holder.keywordText.setText(item.keyword);
            holder.districtText.setText(item.address);
            // The district line collapses when the address is empty, so the keyword sits alone.
            holder.districtText.setVisibility(TextUtils.isEmpty(item.address) ? View.GONE : View.VISIBLE);
            // The divider is hidden on the last row only, so with 3 items the row at position 2
            // has none.
            holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        }

        return convertView;
    }

    /**
     * 建议列表项的Viewholder
     */
    private class PoiSuggestionViewHolder {
        ImageView typeIcon;
        TextView keywordText;
        TextView districtText;
        View divider;
    }
}
