/*
 * Drops share items of type 128 or 256 when the type-128 network or app check fails. Both types go
 * through the same 128 checks, a null item is dropped, and other types pass.
 */
package com.sankuai.android.share.filter;

import android.content.Context;

import com.sankuai.android.share.bean.ShareItem;
import com.sankuai.android.share.util.ShareAppUtil;
import com.sankuai.android.share.util.ShareNetworkUtil;

public class ClientAvailabilityFilter128 implements ShareFilter {
    Context context;

    public ClientAvailabilityFilter128(Context context) {
        this.context = context;
    }

    @Override
    public boolean filter(ShareItem shareItem) {
        if (shareItem == null) {
            return true;
        }
        if (shareItem.getType() != 128
                && shareItem.getType() != 256) {
            return false;
        }
        // Because || stops at the first true operand, the app check runs only when the network
        // check reports available.
        return !ShareNetworkUtil.isAvailableFor128(context) ||
                !ShareAppUtil.isEnabledFor128(context);
    }
}
