/*
 * Binds PoiInfo items into rows of a layout chosen by the caller. Each row gets an icon picked
 * from the item's type, plus the place name and address. The layout must contain the three view
 * ids used in convertItem.
 */
package com.zallerex.mobikeapp.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.activity.riding.data.PoiInfo;

/**
 * 文件描述：Poi搜索历史记录的话
 */
public class PoiSearchAdapter extends BaseQuickAdapter<PoiInfo, BaseViewHolder> {


    public PoiSearchAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, PoiInfo item) {
        convertItem(helper, item);
    }

    protected void convertItem(BaseViewHolder helper, PoiInfo item) {
        ImageView icon = helper.getView(R.id.poi_search_type_icon);
        icon.setImageResource(iconForType(item.getType()));

        helper.setText(R.id.poi_search_keyword_text, item.getPoiName());
        helper.setText(R.id.poi_search_district, item.getAddress());
    }

    /**
     * Type 2 gets the history icon; type 1 and every other value fall back to the location icon.
     */
    private int iconForType(int type) {
        switch (type) {
            case 1:
                return R.drawable.poi_search_type_location;
            case 2:
                return R.drawable.poi_search_type_history;
        }
        return R.drawable.poi_search_type_location;
    }
}
