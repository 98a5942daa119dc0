// Stand-in for the EasingInterpolator library (not served): an Interpolator over Penner's
// easing equations, for the easings in Ease.
package com.daasuu.ei;

import android.animation.TimeInterpolator;
import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator, TimeInterpolator {
    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float input) {
        switch (ease) {
            case QUART_IN_OUT:
            default:
                float t = input * 2f;
                if (t < 1f) {
                    return 0.5f * t * t * t * t;
                }
                t -= 2f;
                return -0.5f * (t * t * t * t - 2f);
        }
    }
}
