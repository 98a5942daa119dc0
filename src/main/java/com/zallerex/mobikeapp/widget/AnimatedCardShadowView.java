/*
 * Draws two nine-patch shadows behind the layout's children and cross-fades between them using
 * shadowAlpha. At 1 the large shadow is fully opaque and the small one is transparent, and at 0 it
 * is the reverse. The @Keep getter and setter pair is kept intact through code shrinking. Each set
 * call invalidates the view so that draw repaints with the new blend.
 */
package com.zallerex.mobikeapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zallerex.mobikeapp.model.R;

public class AnimatedCardShadowView extends FrameLayout {

    private NinePatchDrawable largeShadow, smallShadow;

    private Rect largePadding = new Rect();
    private Rect smallPadding = new Rect();

    float shadowAlpha = 1;

    public AnimatedCardShadowView(Context context) {
        super(context);
        initShadows(context);
    }

    public AnimatedCardShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShadows(context);
    }

    public AnimatedCardShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initShadows(context);
    }

    private void initShadows(Context context) {
        // mutate() gives these instances their own state, so the per-frame setAlpha and setBounds
        // calls don't leak into other users of the same drawable resources.
        largeShadow = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.card_shadow_r14_dy4).mutate();
        smallShadow = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.card_shadow_b2).mutate();

        largeShadow.getPadding(largePadding);
        smallShadow.getPadding(smallPadding);
    }

    @Override
    public void draw(Canvas canvas) {
        // The two alphas always add up to about 255: shadowAlpha 0.4 gives (int) 102.0 = 102 for
        // the large shadow and (int) 153.0 = 153 for the small one.
        drawShadow(canvas, largeShadow, largePadding, (int) (shadowAlpha * 0xFF));
        drawShadow(canvas, smallShadow, smallPadding, (int) (0xFF - shadowAlpha * 0xFF));
        // The shadows are painted before super.draw so that the background and children end up on
        // top of them.
        super.draw(canvas);
    }

    @Keep
    public void setShadowAlpha(float v) {
        shadowAlpha = v;
        invalidate();
    }

    @Keep
    public float getShadowAlpha() {
        return shadowAlpha;
    }

    private void drawShadow(Canvas canvas, NinePatchDrawable shadow, Rect padding, int alpha) {
        Rect bounds = canvas.getClipBounds();

        shadow.setAlpha(alpha);
        // The bounds are grown outward by each drawable's own padding, so its content area lines
        // up with the current clip rectangle.
        shadow.setBounds(
            bounds.left - padding.left,
            bounds.top - padding.top,
            bounds.right + padding.right,
            bounds.bottom + padding.bottom
        );
        shadow.draw(canvas);
    }
}
