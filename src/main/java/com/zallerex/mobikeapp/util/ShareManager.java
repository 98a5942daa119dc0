/*
 * Builds share data from a title, a description, a link and an icon, and hands it to the share
 * library for one platform, which reports the outcome to the callback.
 */
package com.zallerex.mobikeapp.util;

import android.app.Activity;
import android.text.TextUtils;

import com.zallerex.mobikeapp.web.H5UrlBuilder;
import com.zallerex.share.ShareCallback;
import com.zallerex.share.SharePlat;
import com.zallerex.share.ShareType;
import com.zallerex.share.model.ShareData;
import com.zallerex.share.model.ZallerexShareImage;

public class ShareManager {
    private volatile static ShareManager INSTANCE;

    /**
     * The instance is created on the first call and returned on later ones.
     */
    public static ShareManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ShareManager();
        }
        return INSTANCE;
    }

    public void share(Activity context, String title, String desc, String url, String iconUrl,
                      SharePlat platform, ShareCallback callback) {
        ShareData.Builder data = new ShareData.Builder();
        // An empty or null link falls back to the app download page.
        data.withImage(new ZallerexShareImage(iconUrl, null)).withPlatform(platform).withType(ShareType.DEFAULT)
                .withUrl(TextUtils.isEmpty(url) ? H5UrlBuilder.instance.buildDownloadUrl() : url)
                .withTitle(title).withContent(desc);
        com.zallerex.share.ShareManager.INSTANCE.share(context, data.build(), callback);
    }
}
