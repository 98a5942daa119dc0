// Stand-in for the share SDK's bean (com.sankuai.android.share.bean): one channel of the share panel.
package com.sankuai.android.share.bean;

import android.graphics.drawable.Drawable;

public class ShareItem {
    private final int type;
    private final String name;
    private final int iconRes;
    private Drawable iconDrawable;
    private String channel;
    private String bubbleText;

    public ShareItem(int type, String name, int iconRes) {
        this.type = type;
        this.name = name;
        this.iconRes = iconRes;
    }

    public int getType() { return type; }
    public String getName() { return name; }
    public int getIconRes() { return iconRes; }
    public Drawable getIconDrawable() { return iconDrawable; }
    public void setIconDrawable(Drawable iconDrawable) { this.iconDrawable = iconDrawable; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getBubbleText() { return bubbleText; }
    public void setBubbleText(String bubbleText) { this.bubbleText = bubbleText; }
}
