/*
 * Shows, hides and styles an e-scooter notification banner from whichever hint checker is active.
 * The constructor subscribes to the riding state passed in, the login state and the fence penalty
 * record, and each emission calls render. render builds a fresh EScooterManager and reads its
 * activeChecker. The checker's enabled flag, label, description and click listener then go to
 * showBanner, which writes visibility, colors, text and listeners into the bound views. Each
 * subscription is passed to the host's beforeDestroy so it is disposed before the host is
 * destroyed.
 */
package com.zallerex.mobikeapp.escooter

import android.graphics.drawable.Drawable
import android.view.View
import com.zallerex.android.density
import com.zallerex.android.graphics.rippleColor
import com.zallerex.android.graphics.rippleRoundedRect
import com.zallerex.android.graphics.withAlpha
import com.zallerex.android.setVisibleOrGone
import com.zallerex.infrastructure.theme.Color
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.data.EScooterRidingState
import com.zallerex.mobikeapp.databinding.NotificationActionBinding
import com.zallerex.mobikeapp.ebike.EBikeHintManager
import com.zallerex.rxjava.observeMain
import com.zallerex.theme.TRANSLUCENT_BLACK
import com.zallerex.theme.TRANSLUCENT_WHITE
import com.zallerex.theme.WHITE
import io.reactivex.Observable

internal class EScooterBannerPresenter(
    private val activity: ModalHost,
    private val ui: NotificationActionBinding,
    riding: Observable<EScooterRidingState>
) {
    init {
        // The register progress stream is built here but its result is not used
        api.login.loggedInObservable().switchMap { loggedIn ->
            if (!loggedIn) {
                Observable.just(0).observeMain()
            } else {
                api.register.map { it.registerProgress }.observeMain().distinctUntilChanged()
            }
        }

        val lifecycle = activity.lifecycleProvider
        lifecycle.beforeDestroy(riding.subscribe {
            render()
        })
        lifecycle.beforeDestroy(api.login.loggedInObservable().subscribe { render() })
        lifecycle.beforeDestroy(api.riding.fencePenaltyRecord().subscribe { render() })
    }

    fun createManager(): EBikeHintManager {
        return EScooterManager(activity)
    }

    /**
     * A new manager is built on every call, so the checker list is rebuilt against current state
     * each time. run returns showBanner's Unit, which is non-null, so the fallback after ?: runs
     * only when activeChecker is null, and then it hides the banner.
     */
    fun render() {
        createManager().activeChecker?.run {
            showBanner(enabled, label, description, clickListener)
        } ?: showBanner(null, "", "") {}
    }

    private fun showBanner(
        enabled: Boolean?,
        label: String?,
        description: String,
        onClick: (View) -> Unit
    ) {
        // A null enabled flag is the hide signal; label, description and listener are ignored in
        // that case.
        if (enabled == null) {
            ui.root.visibility = View.GONE
        } else {
            ui.root.visibility = View.VISIBLE
            ui.commonText.text = label

            val enabledBackColor = 0xF85836
            val disabledBackColor = Color.pageBackground
            // The enabled state uses the fixed 0xF85836 base and the disabled state uses the page
            // background; either is drawn with alpha 0.85 and a translucent white ripple.
            val baseColor = if (enabled) enabledBackColor else disabledBackColor
            val back = baseColor.withAlpha(0.85f).rippleColor(TRANSLUCENT_WHITE)
            ui.root.setBackgroundDrawable(back)

            ui.commonText.setTextColor(if (enabled) WHITE else Color.grey2)

            val backColor: Drawable = if (enabled) {
                // The corner radius is 16 scaled by density and rounded to the nearest pixel: at
                // density 2.625 it is 42 + 0.5 = 42.5, truncated to 42.
                WHITE.rippleRoundedRect(TRANSLUCENT_BLACK, (density * 16 + 0.5f).toInt())
            } else {
                Color.grey1.rippleRoundedRect(TRANSLUCENT_WHITE, (density * 16 + 0.5f).toInt())
            }
            ui.action.setBackgroundDrawable(backColor)

            ui.action.setTextColor(if (enabled) enabledBackColor.withAlpha(1f) else WHITE)
            ui.action.text = description
            // An empty description hides the action button, but the root still gets the same click
            // listener below.
            ui.action.setVisibleOrGone(description.isNotEmpty())
            ui.action.setOnClickListener(onClick)

            ui.root.setOnClickListener(onClick)
        }
    }
}
