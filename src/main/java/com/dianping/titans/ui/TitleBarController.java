/*
 * Interface exposing title bar control: the left, right, middle and close slots each take text, an
 * href, a hidden flag and a click listener, or a bitmap, alongside title, background color,
 * progress, a JSON layout config and access to the TitleBarV2 content.
 */
package com.dianping.titans.ui;

import android.graphics.Bitmap;
import android.view.View;

import org.json.JSONObject;

/**
 * 对外暴露titlebar行为的接口
 */
public interface TitleBarController {

    /**
     * 左侧按钮
     */
    void setLeftButton(String text, String href, boolean hidden, View.OnClickListener listener);

    void setLeftVisible(boolean visible);

    void setLeftImage(Bitmap bitmap, View.OnClickListener listener);

    /**
     * 右侧按钮
     */
    void setRightButton(String text, String href, boolean hidden, View.OnClickListener listener);

    void setRightVisible(boolean visible);

    void setRightImage(Bitmap bitmap, View.OnClickListener listener);

    /**
     * 中间按钮
     */
    void setMiddleButton(String text, String href, boolean hidden, View.OnClickListener listener);

    void setMiddleImage(Bitmap bitmap, View.OnClickListener listener);

    /**
     * 关闭按钮
     */
    void setCloseButton(String text, String href, boolean hidden, View.OnClickListener listener);

    void setCloseImage(Bitmap bitmap, View.OnClickListener listener);

    void setWebTitle(String title);

    /**
     * Gives access to the extended content interface for bitmap backgrounds, image loading and
     * close actions.
     */
    TitleBarV2 getTitleContentV2();

    void setBackgroundColor(int color);

    void setProgress(int progress);

    /**
     * 设置标题栏显示
     * @param config  标题栏各个部分的显示方式
     */
    void setTitleContentParams(JSONObject config);
}
