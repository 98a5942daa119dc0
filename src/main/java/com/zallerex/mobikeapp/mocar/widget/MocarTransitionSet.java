package com.zallerex.mobikeapp.mocar.widget;

import android.support.transition.ChangeBounds;
import android.support.transition.Fade;
import android.support.transition.Transition;
import android.support.transition.TransitionSet;

public final class MocarTransitionSet extends TransitionSet {

    public MocarTransitionSet() {
        this.a(0);
        this.a((Transition) (new Fade(1)));
        this.a((Transition) (new ChangeBounds()));
        this.a((Transition) (new Fade(2)));
    }
}
