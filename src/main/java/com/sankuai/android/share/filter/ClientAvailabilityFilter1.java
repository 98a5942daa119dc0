/*
 * Drops share items of type 1 when either the network check or the app check for type 1 reports
 * unavailable, via ShareNetworkUtil and ShareAppUtil. A null item is dropped, and every other type
 * passes.
 */
package com.sankuai.android.share.filter;

import android.content.Context;

import com.sankuai.android.share.bean.ShareItem;
import com.sankuai.android.share.util.ShareAppUtil;
import com.sankuai.android.share.util.ShareNetworkUtil;

public class ClientAvailabilityFilter1 implements ShareFilter {
    Context context;

    public ClientAvailabilityFilter1(Context context) {
        this.context = context;
    }

    @Override
    public boolean filter(ShareItem shareItem) {
        if (shareItem == null) {
            return true;
        }
        if (shareItem.getType() == 1) {
            return !ShareNetworkUtil.isAvailableFor1(context) ||
                    !ShareAppUtil.isEnabledFor1(context);
        }
        return false;
    }
}
