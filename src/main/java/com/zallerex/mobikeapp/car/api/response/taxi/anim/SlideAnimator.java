/*
 * Slides one view vertically by its own natural height. onTargetsChanged measures the first target
 * and sets its starting offset, then onBuildActions adds one vertical translation action of that
 * height, negated when reverse is set.
 */
package com.zallerex.mobikeapp.car.api.response.taxi.anim;

import android.view.View;

import com.zallerex.mobikeapp.taxi.animators.TranslationYAction;
import com.zallerex.mobikeapp.taxi.animators.ViewAnimator;

import java.util.Set;

public class SlideAnimator extends ViewAnimator {
	private boolean reverse;
	private int measuredHeight;

	public SlideAnimator(boolean reverse) {
		this.reverse = reverse;
	}

	@Override
	protected void onTargetsChanged(View... targets) {
		// Only the first target is used; an empty targets array throws here.
		View box = targets[0];
		box.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// measuredHeight stays 0 until this runs, so actions built earlier carry 0.
		measuredHeight = box.getMeasuredHeight();

		box.setTranslationY(reverse ? measuredHeight : 0);
	}

	@Override
	protected void onBuildActions(int index, Set<ViewAnimator.ViewAction> actions) {
		if (reverse) {
			actions.add(new TranslationYAction(-measuredHeight));
		} else {
			actions.add(new TranslationYAction(measuredHeight));
		}
	}
}
