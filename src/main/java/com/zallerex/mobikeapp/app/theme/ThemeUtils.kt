package com.zallerex.mobikeapp.app.theme

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.TextView
import com.zallerex.android.app.AndroidActivity
import com.zallerex.android.density
import com.zallerex.infrastructure.theme.ThemeColors
import com.zallerex.infrastructure.theme.R
import com.zallerex.infrastructure.theme.ThemeDrawables
import io.reactivex.Completable
import io.reactivex.Single

val whiteTint: ColorStateList = ColorStateList.valueOf(Color.WHITE)
val greyTint = ColorStateList.valueOf(ThemeColors.grey2)

/**
 * The dialog opens on subscribe and closes when the source succeeds, fails or is disposed.
 */
fun <T> Single<T>.blockByProgressDialog(modal: ProgressDialogs, copy: String) =
    this.doOnSubscribe { modal.blockingProgressDialog(copy) }
        .doFinally { modal.dismissProgressDialog() }

/**
 * Same subscribe/finally pairing as the Single version above.
 */
fun Completable.blockByProgressDialog(modal: ProgressDialogs, copy: String): Completable {
    return this.doOnSubscribe { modal.blockingProgressDialog(copy) }
        .doFinally { modal.dismissProgressDialog() }
}

internal fun createAlertButton(activity: AndroidActivity, text: CharSequence, dark: Boolean,
    color: Int = (density * 20 + 0.5f).toInt()) =
    (activity.layoutInflater.inflate(R.layout.common_alert_button, null, false) as TextView)
        .apply {
            // Dark buttons get a near-black background with white text; light ones get light grey
            // with zallerexGrey2 text.
            setBackgroundDrawable(if (dark) ThemeDrawables.getNearBlackDrawable(color)
            else ThemeDrawables.getLightGreyDrawable(color))
            setTextColor(if (dark) Color.WHITE else ThemeColors.grey2)
            this.text = text
        }
