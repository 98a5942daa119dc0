/*
 * Moves a view vertically by delta from wherever its translationY stands at start, so a start of
 * 120 with delta -120 ends at 0.
 */
package com.zallerex.mobikeapp.taxi.animators;

import android.view.View;

public class TranslationYAction extends ViewAnimator.InterpolatedAction {

    private float delta;
    private float startY;

    /**
     * @param delta y方向上的偏移量（默认从View的当前位置开始偏移）
     */
    public TranslationYAction(float delta) {
        this.delta = delta;
        this.startY = 0F;
    }

    @Override
    public void applyStart(View view) {
        // The start position is read when the animator applies start states, so a later change to
        // translationY before the animation runs is not seen.
        startY = view.getTranslationY();
    }

    @Override
    public void applyProgress(View view, float progress) {
        view.setTranslationY(startY + delta * progress);
    }
}
