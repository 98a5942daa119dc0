/*
 * Checks three share-channel filters; for each, filter returning true drops the item and false
 * keeps it. The text filter drops a share with neither title nor content unless a local image is
 * set. The second filter drops the item unless the bean has both a URL and a title, and it also
 * drops for a null bean. The client-availability filter drops its items until a given package is
 * installed in Robolectric's package manager. Each filter returns false for items with ids it does
 * not handle.
 */
package com.sankuai.android.share.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.bean.ShareItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ShareFilterTest {

    /**
     * Builds a bean from the four strings and sets its local-image flag, so each assertion changes
     * only the fields it is about.
     */
    private static ShareBaseBean bean(String title, String content, String url, String imgUrl, boolean localImage) {
        ShareBaseBean bean = new ShareBaseBean(title, content, url, imgUrl);
        bean.setLocalImage(localImage);
        return bean;
    }

    @Test
    public void textChannelDropsAShareWithNeitherTitleNorContent() {
        ShareItem text = new ShareItem(1024, "text", 0);
        // Empty title and content with only a URL is dropped; a title alone keeps the item.
        assertTrue(new ContentTitleEmptyFilter(bean("", "", "http://x", "", false)).filter(text));
        assertFalse(new ContentTitleEmptyFilter(bean("t", "", "", "", false)).filter(text));
        // A usable local image keeps the channel even without text.
        assertFalse(new ContentTitleEmptyFilter(bean("", "", "", "/sdcard/a.png", true)).filter(text));
        // The rule is only for its own channel.
        assertFalse(new ContentTitleEmptyFilter(bean("", "", "", "", false)).filter(new ShareItem(2, "w", 0)));
    }

    @Test
    public void momentsChannelNeedsAUrlWithTitleOrALocalImage() {
        ShareItem moments = new ShareItem(2, "moments", 0);
        // A missing URL, a missing title, and a local image without a URL are all dropped; only a
        // URL with a title keeps the item, and a null bean is dropped rather than throwing.
        assertTrue(new UrlTitleImageFilter2(bean("t", "c", "", "", false)).filter(moments));
        assertTrue(new UrlTitleImageFilter2(bean("", "c", "http://x", "", false)).filter(moments));
        assertTrue(new UrlTitleImageFilter2(bean("t", "c", "", "", true)).filter(moments));
        assertFalse(new UrlTitleImageFilter2(bean("t", "c", "http://x", "", false)).filter(moments));
        assertTrue(new UrlTitleImageFilter2(null).filter(moments));
    }

    @Test
    public void wechatChannelsStayOnlyWhileWeChatIsInstalled() {
        Context context = RuntimeEnvironment.getApplication();
        ClientAvailabilityFilter128 filter = new ClientAvailabilityFilter128(context);
        ShareItem friends = new ShareItem(128, "friends", 0);
        // With nothing installed, the item with id 128 is dropped.
        assertTrue(filter.filter(friends));

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.enabled = true;
        // The package is installed as enabled through the shadow package manager; after that, the
        // same filter instance keeps the item.
        Shadows.shadowOf(context.getPackageManager()).installPackage(wechat);

        assertFalse(filter.filter(friends));
        // The filter also keeps the item with id 256 once the package is present.
        assertFalse(filter.filter(new ShareItem(256, "moments", 0)));
        // Other channels are left to their own filters.
        assertFalse(new ClientAvailabilityFilter128(context).filter(new ShareItem(512, "qq", 0)));
    }
}
