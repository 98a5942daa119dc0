/*
 * Base of the channel actions; it only stores the context that subclasses use to reach the page or
 * the channel's SDK.
 */
package com.sankuai.android.share.action;

import android.content.Context;

import com.sankuai.android.share.interfaces.IShareBase;

/**
 * A share on one channel, started from the given page.
 */
public abstract class ShareAction implements IShareBase {
    protected Context context;

    public ShareAction(Context context) {
        this.context = context;
    }
}
