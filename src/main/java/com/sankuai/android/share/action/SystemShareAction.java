/*
 * Every share hands the data and the listener to a new ShareService with a fresh CallContext; no
 * state is kept between shares.
 */
package com.sankuai.android.share.action;

import android.content.Context;

import com.meituan.android.nom.lyingkit.CallContext;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.service.ShareService;

/**
 * Shares through the system's share sheet.
 */
public class SystemShareAction extends ShareAction {

    public SystemShareAction(Context context) {
        super(context);
    }

    @Override
    public void share(ShareBaseBean shareBaseBean, OnShareListener shareListener) {
        // Whether the listener ever hears a result is decided by ShareService.
        new ShareService().share(new CallContext(), context, shareBaseBean, shareListener);
    }
}
