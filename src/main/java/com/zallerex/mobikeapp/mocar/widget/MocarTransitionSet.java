/*
 * Transition set that runs a fade-in, a bounds change and a fade-out at the same time.
 */
package com.zallerex.mobikeapp.mocar.widget;

import android.support.transition.ChangeBounds;
import android.support.transition.Fade;
import android.support.transition.Transition;
import android.support.transition.TransitionSet;

public final class MocarTransitionSet extends TransitionSet {

    public MocarTransitionSet() {
        // Ordering 0 is TransitionSet.ORDERING_TOGETHER, so all three transitions start at once;
        // Fade(1) is Fade.IN and Fade(2) is Fade.OUT.
        this.setOrdering(0);
        this.addTransition((Transition) (new Fade(1)));
        this.addTransition((Transition) (new ChangeBounds()));
        this.addTransition((Transition) (new Fade(2)));
    }
}
