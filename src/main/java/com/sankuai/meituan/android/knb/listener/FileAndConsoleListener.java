package com.sankuai.meituan.android.knb.listener;

import android.webkit.ConsoleMessage;

/**
 * The page's browser events a host takes besides its pages': the file chooser and console messages.
 */
public interface FileAndConsoleListener extends FileListener {

    /**
     * @return true if the host consumed the message.
     */
    boolean onConsoleMessage(ConsoleMessage consoleMessage);
}
