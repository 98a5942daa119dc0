/*
 * Shows precheck warnings in a bottom sheet. One warning supplies the title, the message and an
 * optional link action; two or more warnings go into a ListView content view under an empty title
 * and message. Both paths log the warning codes as a view event. Each button tap logs a click,
 * then acts by type: type 2 opens the button uri through openUriAction, and type 3 sends every
 * warning code to repeatCheckAction. Buttons are placed as in the alert, with the last button on
 * the right and, when there are at least two, the first on the left.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import com.baidu.middleware.core.util.ConvertUtils
import com.zallerex.android.app.MessageAction
import com.zallerex.mobikeapp.adapter.PreCheckMsgAdapter
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.data.precheck.PreCheckWarnInfo
import com.zallerex.mobikeapp.data.precheck.UnlockPreCheckButton
import com.zallerex.mobikeapp.data.precheck.WarnInfo
import com.zallerex.mobikeapp.ui.ext.bottomSheet
import zallerex.android.common.services.ServiceLocator

class PreCheckWarnDialog(private val context: Context) {

    fun showWarnDialog(
        info: PreCheckWarnInfo,
        isCancelOnTouchOutSide: Boolean = true,
        isCancelable: Boolean = true,
        dismissListener: Runnable? = null,
        openUriAction: (String) -> Unit,
        repeatCheckAction: (List<String>) -> Unit) {
        val warnList = info.warnList
        val buttons = info.buttons
        val warnSize = warnList?.size ?: 0
        val buttonSize = buttons?.size ?: 0

        // A null or empty warning list shows and logs nothing.
        if (warnList == null || warnList.isEmpty()) { return }

        when (warnSize) {
            0 -> { }
            1 -> {
                reportWarnCodes(warnList)
                context.bottomSheet(warnList[0].title ?: "",
                    warnList[0].message ?: "",
                    buildConfirmButton(getButton(buttons, buttonSize, false), warnList, openUriAction, repeatCheckAction),
                    buildConfirmButton(getButton(buttons, buttonSize, true), warnList, openUriAction, repeatCheckAction),
                    actionTxt = if (warnList[0].linkMsg?.isEmpty() == true) {
                        null
                    } else {
                        MessageAction(warnList[0].linkMsg ?: "", { openUri(warnList[0], openUriAction) })},
                    isCancelable = isCancelable, isCanceledOnTouchOutside = isCancelOnTouchOutSide, onCanceled = dismissListener,
                    isShowClose = info.close == 1)
            }
            else -> {
                reportWarnCodes(warnList)
                context.bottomSheet("", "",
                    buildConfirmButton(getButton(buttons, buttonSize, false), warnList, openUriAction, repeatCheckAction),
                    buildConfirmButton(getButton(buttons, buttonSize, true), warnList, openUriAction, repeatCheckAction),
                    isCancelable = isCancelable, isCanceledOnTouchOutside = isCancelOnTouchOutSide, onCanceled = dismissListener,
                    contentView = buildWarnListView(warnList, openUriAction),
                    isShowClose = info.close == 1)
            }
        }
    }

    private fun reportWarnCodes(warnList: List<WarnInfo>?) {
        // Codes are joined with commas: codes 101 and 205 give "101,205", and a null code becomes
        // the text null.
        val warnCodes: List<String> = warnList?.map {
            "${it.code}"
        } ?: emptyList()


        val warnCodeStr = TextUtils.join(",", warnCodes)

        (context as? ZallerexActivity)?.apply {
            this.writeModelView("b_mobaidanche_RECONFIRM_POPWINDOW_mv", "c_mobaidanche_MAIN_PAGE", mapOf(
                "action_type" to "OPEN_PAGE",
                "userid" to ServiceLocator.provider.get().getUserService().getUserId(),
                "extendsmap" to mapOf(
                    "errorcode" to warnCodeStr
                )
            ))
        }
    }

    private fun reportClick(title: String) {
        (context as? ZallerexActivity)?.apply {
            this.writeModelClick("b_mobaidanche_CLICKBUTTON_mc", "c_mobaidanche_MAIN_PAGE", mapOf(
                "action_type" to "CLICK",
                "entity_type" to "BUTTON",
                "userid" to ServiceLocator.provider.get().getUserService().getUserId(),
                "extendsmap" to mapOf(
                    "BUTTONTITLE" to title
                )
            ))
        }
    }

    private fun buildWarnListView(warnList: List<WarnInfo>?, openUriAction: (String) -> Unit): View? {
        if (warnList == null || warnList.isEmpty()) {
            return null
        }

        val mListView = ListView(context)
        // The top padding is 10dp converted to pixels, and a BitmapDrawable with no bitmap is used
        // as the divider.
        mListView.setPadding(0, ConvertUtils.dp2px(context, 10), 0, 0)
        mListView.divider = BitmapDrawable()
        val adapter = PreCheckMsgAdapter(context)
        mListView.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                if (adapter.getCount() > position) {
                    val info = adapter.getWarnInfo(position)
                    openUri(info, openUriAction)
                }
            }
        mListView.adapter = adapter
        adapter.setData(warnList)
        return mListView
    }

    private fun getButton(buttonList: List<UnlockPreCheckButton>?,
                          buttonSize: Int,
                          isLeft: Boolean): UnlockPreCheckButton? {

        // Placement follows the alert variant: a single button goes right, and with two or more
        // the first goes left and the last goes right.
        return if (isLeft) {
            if (buttonSize > 1) buttonList?.get(0) else null
        } else {
            if (buttonSize > 0) buttonList?.get(buttonSize - 1) else null
        }
    }

    private fun buildConfirmButton(button: UnlockPreCheckButton?, warnList: List<WarnInfo>?, openUri: (String) -> Unit, doAgainPreCheck: (List<String>) -> Unit): MessageAction? {
        if (button == null) {
            return null
        }
        // An empty name drops the button, while a null name gives it an empty label.
        if (button.name?.isEmpty() == true) {
            return null
        }

        val name = button.name ?: ""
        return MessageAction(name, {
            // Every tap is logged before acting, including taps on types that then do nothing.
            reportClick(button.name ?: "")
            handleButtonType(button, {
                if (button.uri?.isNotEmpty() == true) {
                    openUri(button.uri ?: "")
                }
            }, {
                // Type 3 runs the check again with each warning's code as text, in list order.
                if (warnList != null && warnList.isNotEmpty()) {
                    val warnCodes: List<String> = warnList?.map {
                        "${it.code}"
                    } ?: emptyList()

                    doAgainPreCheck(warnCodes)
                }
            })
        })
    }

    private fun openUri(info: WarnInfo?, openUri: (String) -> Unit) {
        // Both linkUri and linkMsg must be non-empty, so a row or link action without a label
        // never opens anything.
        if (info?.linkUri?.isNotEmpty() == true &&
            info?.linkMsg?.isNotEmpty() == true) {
            openUri(info?.linkUri ?: "")
        }
    }

    private fun handleButtonType(button: UnlockPreCheckButton?, uriCallback: () -> Unit,
                                 preCheckCallback: () -> Unit) {
        // Types other than 2 and 3, and a null type, do nothing after the click is logged.
        when (button?.type) {
            2 -> uriCallback()
            3 -> preCheckCallback()
        }
    }
}
