package com.sankuai.android.share.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.bean.ShareItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareFilterTest {

    private static ShareBaseBean bean(String title, String content, String url, String imgUrl, boolean localImage) {
        ShareBaseBean bean = new ShareBaseBean(title, content, url, imgUrl);
        bean.setLocalImage(localImage);
        return bean;
    }

    @Test
    public void textChannelDropsAShareWithNeitherTitleNorContent() {
        ShareItem text = new ShareItem(1024, "text", 0);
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
        assertTrue(new UrlTitleImageFilter2(bean("t", "c", "", "", false)).filter(moments));
        assertTrue(new UrlTitleImageFilter2(bean("", "c", "http://x", "", false)).filter(moments));
        assertTrue(new UrlTitleImageFilter2(bean("t", "c", "", "", true)).filter(moments));
        assertFalse(new UrlTitleImageFilter2(bean("t", "c", "http://x", "", false)).filter(moments));
        assertTrue(new UrlTitleImageFilter2(null).filter(moments));
    }
}
