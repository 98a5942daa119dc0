/*
 * Reads the share data and the per-channel bubble texts from the starting intent. It builds one
 * grid item for each ShareType that has a name in share_channel_names and lays them out four to a
 * row. A click maps the item's type back to its ShareType by ordinal and hands the shared data to
 * ShareHelper.
 */
package com.sankuai.android.share;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.bean.ShareItem;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.util.ShareHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The share panel: the channels of the share SDK in a grid, each with the bubble text the caller
 * gave for it (keyed by channel name); a click shares the given data on that channel.
 */
public class ShareActivity extends Activity implements ShareGridAdapter.OnItemClickListener {
    public static final String EXTRA_SHARE_DATA = "extra_share_data";
    public static final String EXTRA_BUBBLE_TEXT = "extra_bubble_text";

    private ShareBaseBean data;
    private HashMap<String, String> bubbleTexts;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        // Either extra may be absent: a null data is still passed along on click, and a null
        // bubbleTexts makes getBubbleText answer null.
        data = (ShareBaseBean) getIntent().getSerializableExtra(EXTRA_SHARE_DATA);
        bubbleTexts = (HashMap<String, String>) getIntent().getSerializableExtra(EXTRA_BUBBLE_TEXT);
        String[] names = getResources().getStringArray(R.array.share_channel_names);
        List<ShareItem> items = new ArrayList<>();
        for (IShareBase.ShareType type : IShareBase.ShareType.values()) {
            // Types past the end of the names array get no item, so the array must follow
            // ShareType's declaration order; with six names, for example, MORE_SHARE and PASSWORD
            // are left out.
            if (type.ordinal() < names.length) {
                // The item's type is the enum ordinal, which onItemClick turns back into the
                // ShareType.
                ShareItem item = new ShareItem(type.ordinal(), names[type.ordinal()], R.drawable.share_default);
                item.setChannel(type.name());
                items.add(item);
            }
        }
        ShareGridAdapter adapter = new ShareGridAdapter(this, items, bubbleTexts);
        adapter.setItemClickListener(this);
        RecyclerView channels = (RecyclerView) findViewById(R.id.share_channels);
        channels.setLayoutManager(new GridLayoutManager(this, 4));
        channels.setAdapter(adapter);
    }

    public String getBubbleText(String channel) {
        return bubbleTexts == null ? null : bubbleTexts.get(channel);
    }

    @Override
    public void onItemClick(ShareItem item) {
        // Indexing values() by the stored ordinal undoes the mapping made in onCreate; the
        // listener is null, so no result comes back to this page.
        ShareHelper.share(this, IShareBase.ShareType.values()[item.getType()], data, null);
    }
}
