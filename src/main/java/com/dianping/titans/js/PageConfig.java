package com.dianping.titans.js;

/**
 * What the host set for its page's title bar: the address of the search bar's icon, none until set.
 */
public class PageConfig {

    private String searchIcon;

    public String getSearchIcon() {
        return searchIcon;
    }

    public void setSearchIcon(String searchIcon) {
        this.searchIcon = searchIcon;
    }
}
