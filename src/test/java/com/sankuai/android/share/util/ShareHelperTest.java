/*
 * Checks the copy share path two ways: calling ShareHelper.share with the copy type, and opening
 * the share panel and clicking its copy entry. Both read back the clipboard text, which holds the
 * bean's title, content and URL joined by single spaces; an empty content is left out rather than
 * leaving a double space. The direct path also checks that the listener gets exactly one COMPLETE
 * status for the copy type.
 */
package com.sankuai.android.share.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sankuai.android.share.R;
import com.sankuai.android.share.ShareActivity;
import com.sankuai.android.share.action.CopyShareAction;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    @Test
    public void copyChannelPutsTheShareOnTheClipboardAndReportsComplete() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareBaseBean bean = new ShareBaseBean("Ride", "Free today", "https://example.org/r", null);
        final List<OnShareListener.ShareStatus> results = new ArrayList<>();

        // The type is asserted inside the callback, so a wrong type fails the test from there.
        IShareBase action = ShareHelper.share(activity, IShareBase.ShareType.COPY, bean, new OnShareListener() {
            @Override
            public void onShareResult(IShareBase.ShareType shareType, ShareStatus shareStatus) {
                assertEquals(IShareBase.ShareType.COPY, shareType);
                results.add(shareStatus);
            }
        });

        // The clipboard and the results are checked right after the call without idling a looper,
        // so the copy and the callback must have happened within share.
        assertTrue(action instanceof CopyShareAction);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Title, content and URL are joined by single spaces.
        assertEquals("Ride Free today https://example.org/r",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1, results.size());
        assertEquals(OnShareListener.ShareStatus.COMPLETE, results.get(0));
        // Each share gets the id that marks where it came from.
        assertFalse(bean.getAppshare().isEmpty());
    }

    @Test
    public void thePanelListsTheChannelsAndAClickSharesOnIt() {
        Intent intent = new Intent().putExtra(ShareActivity.EXTRA_SHARE_DATA,
                new ShareBaseBean("Ride", "", "https://example.org/r", null));
        // The bean reaches the panel through EXTRA_SHARE_DATA; visible() attaches the panel's
        // views so the list can be laid out.
        ShareActivity panel = Robolectric.buildActivity(ShareActivity.class, intent).setup().visible().get();
        RecyclerView channels = (RecyclerView) panel.findViewById(R.id.share_channels);
        // A RecyclerView creates view holders only after measure and layout, so it gets a fixed
        // 1080 by 1920 size before a holder is looked up.
        channels.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        channels.layout(0, 0, 1080, 1920);

        // The panel lists one entry fewer than there are share types.
        assertEquals(IShareBase.ShareType.values().length - 1, channels.getAdapter().getItemCount());
        // COPY's ordinal is used as the adapter position, so the entries must follow the enum
        // order at least up to COPY.
        channels.findViewHolderForAdapterPosition(IShareBase.ShareType.COPY.ordinal()).itemView.performClick();

        ClipboardManager clipboard = (ClipboardManager) panel.getSystemService(Context.CLIPBOARD_SERVICE);
        // The empty content is left out of the copied text.
        assertEquals("Ride https://example.org/r", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
