/*
 * Drives the show and hide animations of five home-screen panels from Rx streams. The constructor
 * first parks each panel lower by a density-scaled offset with alpha 0, then subscribes to its
 * streams. The booking selection panel and the park award selection panel follow their own
 * subjects directly. The banner, ad card and prize panel each follow a combineLatest of three
 * streams. Every change goes through updateAnimatedView, which records which views are currently
 * shown so animatingView can report one.
 */
package com.zallerex.mobikeapp.ui.home

import android.view.View
import android.view.ViewGroup
import com.zallerex.android.getDensity
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.ui.animateTranslationAndAlpha
import com.zallerex.mobikeapp.ui.bikecommon.BikeSelectionInfoView
import com.zallerex.mobikeapp.ui.bikecommon.ParkAreaAwardSelectionPanel
import io.reactivex.Observable
import io.reactivex.functions.Function3

internal class HomeAnimationController(
  private val activity: ModalHost,
  private val groupView: ViewGroup,
  private val selection: BikeSelectionInfoView,
  banner: BannerLogic,
  card: AdCardHolder,
  private val prizePanel: PrizeCardView,
  private val parkAwardSelection: ParkAreaAwardSelectionPanel,
  ridingOrUnlocking: Observable<Boolean>
) {

    // Views whose last animation made them visible
    private val animatedViews = HashSet<View>()

    init {
        // Offsets round to whole pixels: at density 2.0, 2*6+0.5 = 12.5 truncates to 12, so the
        // banner starts 12 px low. Each hide animation below reuses the same per-view offset, e.g.
        // 26 for the selection panel and 18 for both award-related panels.
        banner.parentView.run { translationY = (getDensity() * 6 + 0.5f).toInt().toFloat(); alpha = 0f }
        card.container.run { translationY = (getDensity() * 6 + 0.5f).toInt().toFloat(); alpha = 0f }
        selection.parentView.run { translationY = (getDensity() * 26 + 0.5f).toInt().toFloat(); alpha = 0f }
        prizePanel.parent.run { translationY = (getDensity() * 18 + 0.5f).toInt().toFloat(); alpha = 0f }
        parkAwardSelection.parent.run { translationY = (getDensity() * 18 + 0.5f).toInt().toFloat(); alpha = 0f }

        // Every emission, repeats included, starts a new animation, because this stream has no
        // distinctUntilChanged.
        selection.reservingSubject.subscribe {
            selection.parentView.run {
                if (it) {
                    updateAnimatedView(this, 0f, 1f)
                } else {
                    updateAnimatedView(this, (getDensity() * 26 + 0.5f).toInt().toFloat(), 0f)
                }
            }
        }

        parkAwardSelection.selectionSubject.subscribe {
            parkAwardSelection.parent.run {
                if (it) {
                    updateAnimatedView(this, 0f, 1f)
                } else {
                    updateAnimatedView(this, (getDensity() * 18 + 0.5f).toInt().toFloat(), 0f)
                }
            }
        }

        // combineLatest emits only after all three sources have emitted at least once. The banner
        // shows only when not reserving, its ready flag is true and no ride or unlock is in
        // progress, e.g. (false, true, false) shows it. distinctUntilChanged skips re-animating on
        // an unchanged result.
        Observable.combineLatest(
            selection.reservingSubject, banner.readySubject, ridingOrUnlocking,
            Function3 { reserving: Boolean, bannerReady: Boolean, ridingOrUnlocking: Boolean -> !reserving && bannerReady && !ridingOrUnlocking }
        ).distinctUntilChanged().subscribe {
            banner.parentView.run {
                if (it) {
                    updateAnimatedView(this, 0f, 1f)
                } else {
                    updateAnimatedView(this, (getDensity() * 6 + 0.5f).toInt().toFloat(), 0f)
                }
            }
        }

        Observable.combineLatest(
            selection.reservingSubject, card.visibilitySubject, ridingOrUnlocking,
            Function3 { reserving: Boolean, cardVisible: Boolean, ridingOrUnlocking: Boolean -> !reserving && cardVisible && !ridingOrUnlocking }
        ).distinctUntilChanged().subscribe {
            card.container.run {
                if (it) {
                    updateAnimatedView(this, 0f, 1f)
                } else {
                    updateAnimatedView(this, (getDensity() * 6 + 0.5f).toInt().toFloat(), 0f)
                }
            }
        }

        // Unlike the banner and card, the prize panel needs ridingOrUnlocking to be true. It also
        // needs a false value from the park award selection subject and a true visibility flag.
        Observable.combineLatest(
            parkAwardSelection.selectionSubject, prizePanel.visibleSubject, ridingOrUnlocking,
            Function3 { reserving: Boolean, visible: Boolean, ridingOrUnlocking: Boolean -> !reserving && visible && ridingOrUnlocking }
        ).distinctUntilChanged().subscribe {
            prizePanel.parent.run {
                if (it) {
                    updateAnimatedView(this, 0f, 1f)
                } else {
                    updateAnimatedView(this, (getDensity() * 18 + 0.5f).toInt().toFloat(), 0f)
                }
            }
        }
    }

    /**
     * Returns null when no view is shown; with several shown, HashSet iteration order decides
     * which one.
     */
    val animatingView get() = animatedViews.firstOrNull()

    private fun updateAnimatedView(view: View, from: Float, to: Float) {
        // A target alpha of 0 means the view is being hidden, so it leaves the shown set before
        // its animation starts.
        if (to == 0f) {
            animatedViews.remove(view)
        } else {
            animatedViews.add(view)
        }
        animateTranslationAndAlpha(view, from, to)
    }

}
