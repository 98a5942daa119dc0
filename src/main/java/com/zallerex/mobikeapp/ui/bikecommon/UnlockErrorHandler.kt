/*
 * Turns unlock failures into UI actions and returns true when the throwable is one of the three
 * handled exceptions. A dialog exception shows PreCheckWarnDialog, a redirection exception goes
 * straight to processUnlockErrorCode, and stale data shows a toast. processUnlockErrorCode checks
 * the pending-payment code first, then the Bluetooth codes, then the identity codes, and otherwise
 * dispatches by link. The recursion callback takes a list of warn codes, selectedWarnCodes and
 * requestId, and is called to retry the unlock once the user has resolved the problem.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import android.app.Activity
import android.net.Uri
import android.webkit.URLUtil
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.app.theme.ZallerexThemeActivity
import com.zallerex.mobikeapp.data.precheck.PreCheckCode
import com.zallerex.mobikeapp.linkdispatch.dispatchLink
import com.zallerex.mobikeapp.net.common.StaleDataException
import com.zallerex.mobikeapp.net.common.UnlockDialogStateException
import com.zallerex.mobikeapp.net.common.UnlockRedirectionStateException
import com.zallerex.mobikeapp.pay.deprecated.PayGuard
import com.zallerex.mobikeapp.pay.util.WxPayHelper
import com.zallerex.mobikeapp.web.knb.KNBWebActivity
import com.zallerex.utils.isBleEnabled
import zallerex.android.common.base.startActivitySafely

/**
 * 处理错误异常。返回true表示错误处理并消耗了这个错误，否则表示未处理
 */
fun handleUnlockError(
    throwable: Throwable,
    actionAndUiProvider: ModalHost,
    recursion: (List<String>, String, String) -> Unit
): Boolean {
    // This returns true even when no activity is available and no dialog is shown.
    if (throwable is UnlockDialogStateException) {
        val activity = actionAndUiProvider.lifecycleProvider.activityOrNull
        if (activity != null) {
            val preCheckWarnDialog = PreCheckWarnDialog(activity)
            // The open-URI action passes throwable.code as both the error code and the request
            // code. The repeat-check action sends the dialog's chosen list straight to recursion.
            preCheckWarnDialog.showWarnDialog(throwable.info, openUriAction = { v ->
                dispatchUnlockError(
                    actionAndUiProvider, throwable.code, v, throwable.info.requestId ?: "",
                    throwable.info.selectedWarnCodes ?: "", throwable.code,recursion
                )
            }, repeatCheckAction = { v ->
                recursion(v, throwable.info.selectedWarnCodes ?: "", throwable.info.requestId ?: "")
            })
        }
        return true
    } else if (throwable is UnlockRedirectionStateException) {
        // A redirection with a null uri is still reported as handled, with no action taken.
        throwable.info.uri?.run {
            processUnlockErrorCode(
                actionAndUiProvider, throwable.code, this, throwable.info.requestId ?: "",
                throwable.info.selectedWarnCodes ?: "", throwable.code,recursion
            )
        }
        return true
    } else if (throwable is StaleDataException) {
        showToast(R.string.zallerex_unlock_confirm_too_long)
        return true
    }
    // Any other throwable is left for the caller.
    return false
}

/**
 * 开锁错误码分发处理，包括蓝牙检测与实名认证检测
 */
fun dispatchUnlockError(
    modalHost: ModalHost,
    code: Int,
    uri: String,
    requestId: String,
    selectedWarnCodes: String,
    retryCode: Int,
    recursion: (List<String>, String, String) -> Unit
) {
    // This is the public entry to the private dispatcher and is used by the warning dialog's
    // open-URI action.
    processUnlockErrorCode(modalHost, code, uri, requestId, selectedWarnCodes, retryCode,recursion)
}


private fun processUnlockErrorCode(
        modalHost: ModalHost,
        code: Int,
        uri: String,
        requestId: String,
        selectedWarnCodes: String,
        retryCode: Int,
        recursion: (List<String>, String, String) -> Unit
) {

    // When the config value is null, the flag is off or WeChat is not installed, control falls
    // through to the checks below. The guard is disabled before it starts.
    if (code == PreCheckCode.UNLOCK_ERROR_CODE_OrderWaitPay) {
        val operationConfig = api.config.getValue()
        if (operationConfig != null && operationConfig.weChatNoAuthPayOn && WxPayHelper.getInstance(modalHost.lifecycleProvider.activity).isWxInstalled()) {
            // PayGuard is started only from a ZallerexThemeActivity; any other host falls through to
            // the generic link dispatch.
            if (modalHost.lifecycleProvider.activity is ZallerexThemeActivity) {
                PayGuard(modalHost.lifecycleProvider).apply { setGuardEnabled(false) }.start()
                return
            }
        }

    }
    // After the linked screen returns, the unlock is retried with an empty warn-code list only if
    // Bluetooth is now enabled. The callback returns true in every case.
    if (code == PreCheckCode.UNLOCK_ERROR_CODE_CheckBluetoothIsOpen || code == PreCheckCode.UNLOCK_ERROR_CODE_ForcedBluetooth) {
        //返回后若蓝牙已开启则重新开锁
        modalHost.dispatchLinkForResult(uri, requestCode = retryCode) { _, _ ->
            modalHost.lifecycleProvider.activityOrNull?.let {
                if (isBleEnabled(it)) {
                    recursion(emptyList(), selectedWarnCodes, requestId)
                }
            }
            true
        }
        return
    } else if (code == PreCheckCode.UNLOCK_ERROR_CODE_NotIdentified || code == PreCheckCode.UNLOCK_ERROR_CODE_IdentifyFailed) {
        //实名认证相关错误码：网络链接用网页打开
        if (URLUtil.isNetworkUrl(uri)) {
            modalHost.lifecycleProvider.activityOrNull?.let { activity ->
                val intent = KNBWebActivity.newIntent(activity, "", uri)
                if (intent != null) startActivitySafely(intent, activity)
            }
            return
        }
    }
    val parse = Uri.parse(uri)
    // For a URI whose query holds warnCodes=12, the link opens for a result and a RESULT_OK retry
    // calls recursion(listOf("12"), ...). Without that parameter the link is dispatched once, with
    // no retry.
    val warnCodesStr = parse.getQueryParameter("warnCodes")
    if (warnCodesStr == null) {
        modalHost.lifecycleProvider.activityOrNull?.let { activity -> activity.dispatchLink(uri) }
    } else {
        modalHost.dispatchLinkForResult(uri, requestCode = retryCode) { resultCode, _ ->
            if (resultCode == Activity.RESULT_OK) {
                recursion(listOf(warnCodesStr), selectedWarnCodes, requestId)
            }
            true
        }
    }
}
