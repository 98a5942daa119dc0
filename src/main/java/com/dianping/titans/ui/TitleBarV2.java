/*
 * Title bar content contract extending BaseTitleBar.TitleBarListener with a background image, a
 * left listener not passed on to H5, a close action, a visibility query and an image loader.
 */
package com.dianping.titans.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.dianping.titans.widget.BaseTitleBar;

public interface TitleBarV2 extends BaseTitleBar.TitleBarListener {

    ImageLoader getImageLoader();

    /**
     * 背景设置为一张图，如果不可使用，就返回false
     */
    boolean setBackgroundBitmap(Bitmap bitmap);

    /**
     * 不向H5透传的监听
     */
    void setLeftClickListener(View.OnClickListener listener);

    void setCloseAction(Runnable action);

    boolean isVisible();

    public interface ImageLoader {

        Bitmap loadImage(String url);

        Bitmap loadImageWithDefault(String url, Bitmap defaultBmp);

    }
}
