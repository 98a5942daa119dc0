/*
 * Shows a precheck warning as an alert on a ZallerexThemeActivity, but only when the response
 * holds exactly one warning. The last button becomes the positive action, and with two or more
 * buttons the first becomes the negative one. Tapping a type 2 button with a non-empty uri hands
 * that uri to the caller's openUriAction. openUri separately routes a uri through the host
 * activity's link dispatcher.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import android.content.Context
import com.zallerex.android.app.MessageAction
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.app.theme.ZallerexThemeActivity
import com.zallerex.mobikeapp.data.precheck.PreCheckWarnInfo
import com.zallerex.mobikeapp.data.precheck.UnlockPreCheckButton
import com.zallerex.mobikeapp.linkdispatch.ActivityLinkDispatcher

/**
 * 预检接口的检查告警处理
 */
class PreCheckAlerter(private val context: Context) {

    /**
     * 显示预检警告信息
     * @param info 预检接口返回的数据
     * @param openUriAction 关闭 alert 后跳转的 uri 操作
     */
    fun showWarnings(info: PreCheckWarnInfo, openUriAction: (String) -> Unit) {
        val warnList = info.warnList
        val buttons = info.buttons
        val size = buttons?.size ?: 0

        // Zero warnings, several warnings or a null list all show nothing here.
        if (warnList == null || warnList.size != 1) {
            return
        }

        // Alerts need a ZallerexThemeActivity; any other context quietly shows nothing.
        val activity = context as? ZallerexThemeActivity ?: return

        activity.alert(
            warnList[0].title ?: "",
            warnList[0].message ?: "",
            positiveButton = buildAlertButton(getButton(buttons, size, false), openUriAction),
            negativeButton = buildAlertButton(getButton(buttons, size, true), openUriAction))
    }

    private fun getButton(
        buttonList: List<UnlockPreCheckButton>?,
        buttonSize: Int,
        isLeft: Boolean
    ): UnlockPreCheckButton? {
        // A single button is only ever placed on the right. Example: three buttons give the left
        // button index 0 and the right button index 2.
        return if (isLeft) {
            if (buttonSize > 1) buttonList?.get(0) else null
        } else {
            if (buttonSize > 0) buttonList?.get(buttonSize - 1) else null
        }
    }

    private fun buildAlertButton(button: UnlockPreCheckButton?, openUri: (String) -> Unit): MessageAction? {
        if (button == null) {
            return null
        }
        // A button with an empty name is dropped, but a null name still yields a button with an
        // empty label.
        if (button.name?.isEmpty() == true) {
            return null
        }

        val name = button.name ?: ""
        return MessageAction(name, {
            handleButtonType(button, {
                if (button.uri?.isNotEmpty() == true) {
                    openUri(button.uri ?: "")
                }
            })
        })
    }

    private fun handleButtonType(button: UnlockPreCheckButton?, callback: () -> Unit) {
        // Only type 2 runs the callback; for any other type, or a null one, the tap runs nothing
        // here.
        when (button?.type) {
            2 -> callback()
        }
    }

    /**
     * Returns without dispatching when the host lifecycle has no activity.
     */
    fun openUri(actionAndUiProvider: ModalHost, result: Int, uriString: String) {
        val activity = actionAndUiProvider.lifecycleProvider.activityOrNull
        if (activity == null) {
            return
        }

        ActivityLinkDispatcher.dispatchLink(activity, uriString)
    }
}
