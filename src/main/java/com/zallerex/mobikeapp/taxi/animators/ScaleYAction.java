/*
 * Animates a view's vertical scale linearly from startScale to endScale, so from 0 to 1 a progress
 * of 0.5 gives a scale of 0.5.
 */
package com.zallerex.mobikeapp.taxi.animators;

import android.view.View;

public class ScaleYAction extends ViewAnimator.InterpolatedAction {

    private float startScale;
    private float endScale;

    public ScaleYAction(float startScale, float endScale) {
        this.startScale = startScale;
        this.endScale = endScale;
    }

    @Override
    public void applyStart(View view) {
        view.setScaleY(startScale);
    }

    @Override
    public void applyProgress(View view, float progress) {
        view.setScaleY(startScale + (endScale - startScale) * progress);
    }
}
