/*
 * Shows a dialog through the activity's dialog queue when the context is a ZallerexThemeActivity,
 * and otherwise shows it directly in the context.
 */
package com.zallerex.mobikeapp.dialog

import android.content.Context
import com.zallerex.infrastructure.dialog.DialogController
import com.zallerex.mobikeapp.app.theme.ZallerexThemeActivity

object DialogShower {
    @JvmStatic
    fun show(context: Context, dialog: DialogController) {
        if (context is ZallerexThemeActivity) {
            context.dialogManager.enqueueDialog(dialog)
        } else dialog.showIn(context)
    }
}
