package com.dianping.titans.ui;

import android.content.Context;

/**
 * Builds the title bar a web page shows above its content.
 */
public interface TitleBarHelper {

    TitleBarController createTitleBar(Context context);
}
