/*
 * Shows an app push message as a popup over the given view, with a click handler.
 */
package com.zallerex.mobikeapp.ui.operationdialog

import android.view.View

/**
 *  APP推送消息弹窗
 */
fun showPushPopup(target: View, imgUrl: String, title: String, content: String, onClick: () -> Unit) {
    AppPushPopup(target, onClick).show(imgUrl, title, content)
}
