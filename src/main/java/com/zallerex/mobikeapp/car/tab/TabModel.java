/*
 * Plain data for one tab: an id, a display title and a selected flag; toString gives, e.g.,
 * tab(Home:2).
 */
package com.zallerex.mobikeapp.car.tab;

public class TabModel {
    public int tabId;
    public String title;
    public boolean selected;

    public TabModel() {
    }

    @Override
    public String toString() {
        return "tab(" + title + ":" + tabId + ")";
    }
}
