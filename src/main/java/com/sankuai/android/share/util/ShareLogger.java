/*
 * logChannel records the sharing page's simple class name. It then tags the event with the
 * channel, the share's appshare id and that page name, and writes it as a b_share_channel click.
 * Every event goes through logEvent, which drops it when there is no context or statistics are not
 * initialized.
 */
package com.sankuai.android.share.util;

import android.content.Context;

import com.meituan.android.base.share.SharePageInfo;
import com.meituan.android.common.statistics.Statistics;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;

import java.util.HashMap;
import java.util.Map;

/**
 * The share SDK's statistics: which channel a page shares on, and the share's result events.
 */
public final class ShareLogger {

    private ShareLogger() {
    }

    /** Records the sharing page and writes a click of the channel. */
    public static void logChannel(Context context, IShareBase.ShareType shareType, ShareBaseBean data) {
        if (context != null) {
            // With a null context the page name is not updated, so the tag reuses whichever page
            // set it last.
            SharePageInfo.setPageName(context.getClass().getSimpleName());
        }
        Map<String, Object> tags = new HashMap<>();
        // String.valueOf turns a null type into the text "null" rather than throwing.
        tags.put("title", String.valueOf(shareType));
        tags.put("appshare", data == null ? "" : data.getAppshare());
        tags.put("pagenm", SharePageInfo.getPageName());
        logEvent(context, "b_share_channel", "c_share", tags);
    }

    public static void logEvent(Context context, String bid, String cid, Map<String, Object> tags) {
        if (context == null || !Statistics.isInitialized()) {
            return;
        }
        Statistics.getChannel().writeModelClick(context.getClass().getName(), bid, tags, cid);
    }
}
