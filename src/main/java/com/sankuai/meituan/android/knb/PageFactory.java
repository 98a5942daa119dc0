/*
 * Returns a KnbPageHolder for an activity, reusing one that PreloadController has ready for it
 * when possible.
 */
package com.sankuai.meituan.android.knb;

import android.app.Activity;

import com.sankuai.meituan.android.knb.preload.PreloadController;

/**
 * 前端模块对外接口
 *
 */

public class PageFactory {


    public static KnbPageHolder create(int pageType, Activity activity) {
        KnbPageHolder page;

        // The preload lookup needs an activity with an intent; when there is no match, or no
        // activity or intent, a fresh holder is built with pageType.
        if (activity != null && activity.getIntent() != null) {
            page = PreloadController.getInstance().openPreloaded(activity);
            if (page == null) {
                page = new KnbPageHolder(pageType);
            }

        } else {
            page = new KnbPageHolder(pageType);
        }

        return page;
    }

    @Deprecated
    public static KnbPageHolder createDefault(int pageType) {
        return new KnbPageHolder(pageType);
    }
}
