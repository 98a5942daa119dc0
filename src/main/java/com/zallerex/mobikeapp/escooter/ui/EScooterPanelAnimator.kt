/*
 * Animates the reservation panel and the park-award selection panel in and out as their subjects
 * emit. Each panel starts shifted down by a fixed dp offset rounded to whole pixels, at zero
 * opacity. When a subject emits true, the panel animates to translation 0 and opacity 1. When it
 * emits false, the panel animates back to its offset and becomes transparent. animatingViews
 * records which views were last sent toward visible. The two subjects are also combined with
 * ridingOrUnlocking into a deduplicated stream whose values are discarded.
 */
package com.zallerex.mobikeapp.escooter.ui

import android.view.View
import com.zallerex.android.density
import com.zallerex.mobikeapp.ui.animateTranslationAndAlpha
import com.zallerex.mobikeapp.ui.bikecommon.ParkAreaAwardSelectionPanel
import io.reactivex.Observable

class EScooterPanelAnimator(
    private val selection: EScooterReservationPanel,
    private val parkAwardSelection: ParkAreaAwardSelectionPanel,
    ridingOrUnlocking: Observable<Boolean>
) {
    private val animatingViews = HashSet<View>()

    init {
        // Both panels start hidden, shifted below their resting position
        with(selection.parent) {
            // Adding 0.5 before truncating rounds to the nearest pixel; for example, 26 × 2.75 =
            // 71.5, plus 0.5 gives 72.
            translationY = (26 * density + 0.5f).toInt().toFloat()
            alpha = 0.0f
        }

        parkAwardSelection.parent.run {
            translationY = (18 * density + 0.5f).toInt().toFloat()
            alpha = 0.0f
        }
        selection.visibilitySubject.subscribe { visible ->
            with(selection.parent) {
                if (visible) {
                    // Only this panel is made VISIBLE before it slides in. Hiding either panel
                    // only fades it out and leaves its visibility flag unchanged.
                    this.visibility = View.VISIBLE
                    animateView(this, 0.0f, 1.0f)
                } else {
                    this@EScooterPanelAnimator.animateView(
                        this,
                        (26 * density + 0.5f).toInt().toFloat(),
                        0.0f
                    )
                }
            }
        }
        parkAwardSelection.selectionSubject.subscribe { visible ->

            with(parkAwardSelection.parent) {
                if (visible) {
                    this@EScooterPanelAnimator.animateView(this, 0.0f, 1.0f)
                } else {
                    this@EScooterPanelAnimator.animateView(
                        this,
                        (18 * density + 0.5f).toInt().toFloat(),
                        0.0f
                    )
                }
            }
        }

        // combineLatest emits nothing until all three sources have emitted at least once.
        Observable.combineLatest<Boolean, Boolean, Boolean, Boolean>(
            selection.visibilitySubject,
            parkAwardSelection.selectionSubject,
            ridingOrUnlocking,
            VisibilityCombiner()
        ).distinctUntilChanged()
            .subscribe(NoOpConsumer)
    }

    private fun animateView(view: View, endY: Float, endAlpha: Float) {
        // An end alpha of 0 means the view is being hidden, so it is dropped from the set.
        if (endAlpha == 0.0f) {
            animatingViews.remove(view)
        } else {
            animatingViews.add(view)
        }

        animateTranslationAndAlpha(view, endY, endAlpha)
    }
}
