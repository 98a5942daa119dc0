/*
 * Shows or hides a single home banner whose content comes from the HomeBannerSelector's rules,
 * re-rendering whenever device state, the riding store or the e-bike service emits. Each render
 * re-reads the current riding and e-bike states and suppresses the banner while either is riding;
 * otherwise it asks the selector for the active rule. lastBanner remembers the previous result, so
 * the Bluetooth prompt view event is logged only on entering that state. showBanner maps the
 * rule's selected flag, title, subtitle and click action onto the view holder, choosing colors
 * from selected and bluetoothHomeStyle.
 */
package com.zallerex.mobikeapp.ui.home

import android.view.View
import com.zallerex.android.density
import com.zallerex.android.resources
import com.zallerex.android.graphics.ColorUtils
import com.zallerex.android.graphics.rippleColor
import com.zallerex.android.graphics.rippleRoundedRect
import com.zallerex.android.setVisibleOrGone
import com.zallerex.infrastructure.theme.ThemeColors as InfrastructureColors
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.api.ServiceHolder
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.common.DeviceStateObservable
import com.zallerex.mobikeapp.data.EBikeRidingState
import com.zallerex.mobikeapp.data.RidingState
import com.zallerex.theme.ThemeColors
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * 统一的骑行状态收集器
 */

class RidingStatusPresenter constructor(
        private val activity: ModalHost,
        private val ui: RedPacketViewHolder,
        private val nvStateManager: DeviceStateObservable,
        private val showBluetoothPrompt: Boolean,
        private val bluetoothHomeStyle: Boolean,
        private val visibilityListener: BannerVisibilityListener? = null,
        private val disposables: CompositeDisposable? = null) {
    /**
     * Rule drawn by the last render, or null when the banner was hidden. render compares against
     * it to detect a change into the Bluetooth state.
     */
    private var lastBanner: HomeItem? = null

    interface BannerVisibilityListener {
        fun onVisibilityChanged(isVisible: Boolean)
    }

    /**
     * Passing an error consumer to subscribe sends stream errors here instead of to RxJava's
     * global error handler. All three handlers drop the error.
     */
    private object RidingErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) = handleError(t)
        private fun handleError(e: Throwable) {
            // empty
        }
    }

    private object NvStateErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) = handleError(t)
        private fun handleError(e: Throwable) {
            // empty
        }
    }
    private object EBikeErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) = handleError(t)
        private fun handleError(e: Throwable) {
            // empty
        }
    }

    /**
     * Built once per presenter with showBluetoothPrompt, so every render queries the same selector
     * instance.
     */
    private val bannerManager = HomeBannerSelector(activity, showBluetoothPrompt)

    /**
     * Three sources trigger the same render: device state, riding state and e-bike service state.
     * Device-state updates are de-duplicated and disposed through the lifecycle; the other two
     * use the optional disposables container and fall back to the lifecycle when it is null.
     */
    init {
        activity.lifecycleProvider.beforeDestroy(
                nvStateManager.distinctUntilChanged().subscribe({
                    render()
                }, NvStateErrorHandler))
        val ridingDisposable = InstanceHolderB.getInstance().ridingStore().subscribe({
            render()
        }, RidingErrorHandler)
        // When a container is given, the subscription goes there and its owner controls disposal.
        // Otherwise it is disposed before the activity is destroyed.
        disposables?.add(ridingDisposable) ?: activity.lifecycleProvider.beforeDestroy(ridingDisposable)

        val eBikeDisposable = ServiceHolder.getInstance()
            .subscribe(
                {
                    render()
                },
                EBikeErrorHandler)
        disposables?.add(eBikeDisposable) ?: activity.lifecycleProvider.beforeDestroy(eBikeDisposable)

    }

    private fun render() {
        // Emissions that arrive after the activity is gone are ignored, leaving the banner as it
        // was.
        activity.lifecycleProvider.activityOrNull ?: return
        // Riding on either the regular or the e-bike side yields null, which hides the banner
        // below.
        val state = if (InstanceHolderB.getInstance().ridingStore().current() !is RidingState.Riding
                && ServiceHolder.getInstance().state() !is EBikeRidingState.Riding)
            bannerManager.getActiveState()
        else null
        // Logs only on a transition. For example, null followed by BluetoothOffRule logs once, and
        // later renders that stay on that rule log nothing more.
        if (showBluetoothPrompt && lastBanner !is HomeBannerRules.BluetoothOffRule && state is HomeBannerRules.BluetoothOffRule) {
            val zallerexActivity = activity.lifecycleProvider.activityOrNull as? ZallerexActivity
            zallerexActivity?.also {
                with(zallerexActivity) { writeModelView(
                        "b_mobaidanche_BLUETOOTH_PROMPT_mv",
                        "c_mobaidanche_SCAN_PAGE",
                        mapOf(
                                Pair("action_type", "OPEN_PAGE"),
                                Pair("entity_type", "POP_WINDOW")
                        )) }
            }

        }
        // Stored before drawing, so the next render compares against this result even when it is
        // null.
        lastBanner = state
        lastBanner?.let {
            showBanner(it.selected, it.title, it.subtitle, it.onClick)
        } ?: showBanner(null, "", "", EmptyViewAction)
    }

    private fun showBanner(red: Boolean?, title: String, subtitle: String, clickAction: (View) -> Unit) {
        // The listener is told false on every hidden render, not only when visibility actually
        // changes.
        if (red == null) {
            ui.root.visibility = View.GONE
            visibilityListener?.onVisibilityChanged(false)
            return
        }
        ui.root.visibility = View.VISIBLE
        visibilityListener?.onVisibilityChanged(true)
        ui.text.text = title
        // red true gives the red background. false picks one of two Bluetooth colors, depending on
        // bluetoothHomeStyle.
        val colorPrimary = if (red) {
            resources.getColor(R.color.color_red_home_bg)
        } else {
            if (!bluetoothHomeStyle) {
                resources.getColor(R.color.color_bluetooth_bg)
            } else {
                resources.getColor(R.color.color_bluetooth_home_bg)
            }
        }
        ui.root.setBackgroundDrawable(rippleColor(colorPrimary, ThemeColors.TRANSLUCENT_WHITE))
        // Dark text is used only for the non-red banner in home style; every other combination
        // gets white.
        ui.text.setTextColor(if (bluetoothHomeStyle && !red) resources.getColor(R.color.color_common_bottom_sheet_right_btn) else ThemeColors.WHITE)
        val bgDrawable =
                if (bluetoothHomeStyle && !red) rippleRoundedRect(InfrastructureColors.grey1, ThemeColors.TRANSLUCENT_WHITE, (16 * density + 0.5f).toInt()) else
                rippleRoundedRect(ThemeColors.WHITE,
                        ThemeColors.TRANSLUCENT_BLACK,
                        (16 * density + 0.5f).toInt())
        ui.action.setBackgroundDrawable(bgDrawable)
        ui.action.setTextColor(if (red) ColorUtils.withAlpha(0xF85836, 1f) else {
            if (!bluetoothHomeStyle) {
                resources.getColor(R.color.color_common_bottom_btn_cancel)
            } else {
                ThemeColors.WHITE
            }
        })
        ui.action.text = subtitle
        // An empty subtitle hides the action button, but the root below still carries the click
        // action.
        ui.action.setVisibleOrGone(subtitle.isNotEmpty())
        ui.action.setOnClickListener { clickAction(it) }
        // The button and the whole banner run the same action, each passing the tapped view.
        ui.root.setOnClickListener { clickAction(it) }
    }

    /**
     * No-op click action paired with the hidden state in render.
     */
    private object EmptyViewAction : (View) -> Unit {
        override fun invoke(p1: View) {
        }
    }
}
