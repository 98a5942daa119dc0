/*
 * A loading overlay that, once inflated from XML, paints its background as a dark rounded box and
 * takes the activity's default progress text. Callers toggle it with show, hide or setVisible and
 * can replace the text.
 */
package com.zallerex.mobikeapp.widget

import android.view.View
import android.widget.TextView
import com.zallerex.android.getDensity
import com.zallerex.android.graphics.ColorUtils
import com.zallerex.android.graphics.solidRoundedRect
import com.zallerex.infrastructure.theme.R
import com.zallerex.infrastructure.theme.ThemeColors
import com.zallerex.mobikeapp.app.theme.ZallerexThemeActivity

class LoadingToastView : android.widget.FrameLayout {
    private lateinit var loadingText: TextView

    constructor(context: android.content.Context) : super(context) {}

    constructor(context: android.content.Context, attrs: android.util.AttributeSet) : super(context, attrs) {}

    constructor(context: android.content.Context, attrs: android.util.AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Skipped in the layout editor, so loadingText stays uninitialized there.
        if (!isInEditMode) {
            val bg = findViewById<View>(R.id.background)!!
            // Black at 85% alpha with a 4 dp radius, for example 4*2+0.5 = 8.5, truncated to 8 px
            // at density 2.
            bg.setBackgroundDrawable(solidRoundedRect(ColorUtils.withAlpha(ThemeColors.black, 0.85f), (4 * getDensity() + 0.5f).toInt()))
            // loadingText is set only here, so calling setLoadingText before inflation finishes
            // throws.
            loadingText = findViewById<View>(R.id.loading_toast_text) as TextView
            (context as? ZallerexThemeActivity)?.let { loadingText.text = it.blockingProgressDialogDefaultText }
        }
    }

    fun show() = setVisibility(VISIBLE)
    fun hide() = setVisibility(GONE)
    fun setVisible(visible: kotlin.Boolean) {
        if (visible) show() else hide()
    }
    fun setLoadingText(text: kotlin.Int) {
        loadingText.setText(text)
    }

    fun setLoadingText(text: String) {
        loadingText.text = text
    }
}
