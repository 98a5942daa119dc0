/*
 * Drives the show and hide animations of four home-screen panels: the e-bike selection panel, the
 * park award selection panel, the banner frame and the card layout. The constructor first makes
 * each panel transparent with a density-scaled downward offset, then subscribes to visibility
 * streams. The two selection panels follow their own subjects directly; the banner and card show
 * only when combined conditions hold, computed by the nested combiners. Every animation goes
 * through applyAnimation, which keeps animatingViews in step with which views are being shown.
 */
package com.zallerex.mobikeapp.ebike.ui

import android.view.View
import com.zallerex.android.getDensity
import com.zallerex.mobikeapp.ebike.logic.AdxBannerController
import com.zallerex.mobikeapp.ebike.logic.HomeBannerCard
import com.zallerex.mobikeapp.ui.animateTranslationAndAlpha
import com.zallerex.mobikeapp.ui.bikecommon.ParkAreaAwardSelectionPanel
import io.reactivex.Observable
import io.reactivex.functions.Function3
import io.reactivex.functions.Function4

class EbikeEntranceAnimator(ebikeBannerLogic: AdxBannerController, eBikeCardLogic: HomeBannerCard, selection: EbikeSelectionInfo, parkAwardSelection: ParkAreaAwardSelectionPanel, ridingOrUnlocking: Observable<Boolean>) {
    private val selection: EbikeSelectionInfo
    private val parkAwardSelection: ParkAreaAwardSelectionPanel
    /**
     * Holds the views whose latest animation was a show; views being hidden are removed.
     */
    private val animatingViews = hashSetOf<View>()

    init {
        this.selection = selection
        this.parkAwardSelection = parkAwardSelection

        ebikeBannerLogic.bannerFrame.let {
            // Offsets are dp scaled by density and truncated to whole pixels: at density 3, 6 dp
            // gives (18 + 0.5) truncated to 18 px.
            it.translationY = (6 * getDensity() + 0.5f).toInt().toFloat()
            it.alpha = 0F
        }

        eBikeCardLogic.parentLayout.let {
            it.translationY = (6 * getDensity() + 0.5f).toInt().toFloat()
            it.alpha = 0F
        }

        selection.parentView.let {
            it.translationY = (26 * getDensity() + 0.5f).toInt().toFloat()
            it.alpha = 0F
        }
        parkAwardSelection.parent.let {
            it.translationY = (18 * getDensity() + 0.5f).toInt().toFloat()
            it.alpha = 0F
        }

        selection.visibilitySubject.subscribe { animate ->
            val parent = selection.parentView
            if (animate) {
                // Visibility is set before the show animation; the hide path leaves visibility as
                // it is.
                parent.visibility = View.VISIBLE
                applyAnimation(parent, 0F, 1F)
            } else {
                applyAnimation(parent, (26 * getDensity() + 0.5f).toInt().toFloat(), 0F)
            }
        }

        parkAwardSelection.selectionSubject.subscribe { animate ->
            val parent = parkAwardSelection.parent
            if (animate) {
                applyAnimation(parent, 0F, 1F)
            } else {
                applyAnimation(parent, (18 * getDensity() + 0.5f).toInt().toFloat(), 0F)
            }
        }
        // combineLatest emits only after all four streams have emitted once, and
        // distinctUntilChanged drops repeated results so the banner is not animated again for an
        // unchanged decision.
        Observable.combineLatest(selection.visibilitySubject, parkAwardSelection.selectionSubject, ebikeBannerLogic.visibilitySubject, ridingOrUnlocking, EbikeStateCombiner4()).distinctUntilChanged().subscribe { animate ->
            val banner = ebikeBannerLogic.bannerFrame
            if (animate) {
                applyAnimation(banner, 0F, 1F)
            } else {
                applyAnimation(banner, (6 * getDensity() + 0.5f).toInt().toFloat(), 0F)
            }
        }
        Observable.combineLatest(selection.visibilitySubject, eBikeCardLogic.visibilitySubject, ridingOrUnlocking, EbikeStateCombiner3())
                .distinctUntilChanged()
                .subscribe { animate ->
                    val parent = eBikeCardLogic.parentLayout
                    if (animate) {
                        applyAnimation(parent, 0F, 1F)
                    } else {
                        applyAnimation(parent, (6 * getDensity() + 0.5f).toInt().toFloat(), 0F)
                    }
                }
    }

    class EbikeStateCombiner4 : Function4<Boolean, Boolean, Boolean, Boolean, Boolean> {
        override fun apply(p1: Boolean, p2: Boolean, p3: Boolean, p4: Boolean): Boolean {
            // Inputs are selection visible, park award visible, banner wanted and riding or
            // unlocking; e.g. (false, false, true, false) gives true, and any other combination
            // gives false.
            return !p1 && !p2 && p3 && !p4
        }
    }

    class EbikeStateCombiner3 : Function3<Boolean, Boolean, Boolean, Boolean> {
        override fun apply(p1: Boolean, p2: Boolean, p3: Boolean): Boolean {
            // Card shows only when the selection panel is hidden, the card logic wants it visible
            // and the user is neither riding nor unlocking.
            return !p1 && p2 && !p3
        }
    }

    /**
     * HashSet order is undefined, so with several shown views the one returned is arbitrary; null
     * when none is shown.
     */
    fun getFirstAnimatingView(): View? {
        val iterator = animatingViews.iterator()
        return if (iterator.hasNext()) iterator.next() else null
    }

    private fun applyAnimation(view: View, from: Float, to: Float) {
        // Every hide call here passes a target of 0, so a view leaves the set as soon as its hide
        // starts.
        if (to == 0f) {
            animatingViews.remove(view)
        } else {
            animatingViews.add(view)
        }
        animateTranslationAndAlpha(view, from, to)
    }
}
