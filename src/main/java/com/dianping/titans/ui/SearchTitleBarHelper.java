package com.dianping.titans.ui;

import android.content.Context;

import com.dianping.titans.widget.SearchTitleBar;

/**
 * Builds the container's own title bar for a page that names none.
 */
public class SearchTitleBarHelper implements TitleBarHelper {

    @Override
    public TitleBarController createTitleBar(Context context) {
        return new SearchTitleBar(context);
    }
}
