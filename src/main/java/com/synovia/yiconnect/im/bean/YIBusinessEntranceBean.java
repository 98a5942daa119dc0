/*
 * Plain holder for one business entrance: an icon URL, an id, a show flag and a name.
 * YIGetBusinessEntranceCallback delivers a list of these, and values pass through the accessors
 * unchanged.
 */
package com.synovia.yiconnect.im.bean;

public class YIBusinessEntranceBean {

    private String iconUrl;
    private int id;
    /**
     * The show flag is an int rather than a boolean; it is 0 until set and holds whatever value is
     * given.
     */
    private int isShow;
    private String name;

    public String getIconUrl() {
        return iconUrl;
    }

    public int getId() {
        return id;
    }

    public int getIsShow() {
        return isShow;
    }

    public String getName() {
        return name;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public void setName(String name) {
        this.name = name;
    }
}
