/*
 * Drops share items of type 512 or 2 when the type-512 network or app check fails. A null item is
 * dropped, and every other type passes unchecked.
 */
package com.sankuai.android.share.filter;

import android.content.Context;

import com.sankuai.android.share.bean.ShareItem;
import com.sankuai.android.share.util.ShareAppUtil;
import com.sankuai.android.share.util.ShareNetworkUtil;

public class ClientAvailabilityFilter512 implements ShareFilter {
    Context context;

    public ClientAvailabilityFilter512(Context context) {
        this.context = context;
    }

    @Override
    public boolean filter(ShareItem shareItem) {
        if (shareItem == null) {
            return true;
        }
        if (shareItem.getType() != 512
                && shareItem.getType() != 2) {
            return false;
        }
        // Because || stops at the first true operand, the app check runs only when the network
        // check reports available.
        return !ShareNetworkUtil.isAvailableFor512(context) ||
                !ShareAppUtil.isEnabledFor512(context);
    }
}
