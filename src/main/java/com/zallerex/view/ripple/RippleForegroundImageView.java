/*
 * Image view that draws a foreground drawable, such as a ripple, above its image by handing all
 * foreground work to a RippleForegroundDelegate. Each constructor builds the delegate and reads
 * the layout attributes. The overrides then pass state changes, size changes, touches and drawing
 * on to it, alongside the normal image view behaviour.
 */
package com.zallerex.view.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RippleForegroundImageView extends AppCompatImageView {

    RippleForegroundDelegate rippleHelper;

    public RippleForegroundImageView(Context context) {
        super(context);
        initRipple(context, null, 0);
    }

    public RippleForegroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRipple(context, attrs, 0);
    }

    public RippleForegroundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRipple(context, attrs, 0);
    }

    private void initRipple(Context context, AttributeSet attrs, int defStyleAttr) {
        rippleHelper = new RippleForegroundDelegate(this);
        rippleHelper.readAttributes(context, attrs, defStyleAttr);
    }

    @Override
    public void setForeground(Drawable drawable) {
        rippleHelper.setForegroundDrawable(drawable);
    }

    @Override
    public Drawable getForeground() {
        return rippleHelper.getForegroundDrawable();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the foreground lets its invalidation callbacks redraw this view.
        return super.verifyDrawable(who) || rippleHelper.isForegroundDrawable(who);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        rippleHelper.jumpForegroundToCurrentState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        rippleHelper.updateDrawableState();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only flags the bounds, which are recomputed on the next draw.
        rippleHelper.markBoundsChanged();
    }

    @Override
    public void draw(Canvas canvas) {
        // The foreground is drawn after the image so it sits on top.
        super.draw(canvas);

        rippleHelper.drawForeground(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On a down event the hotspot is set before super handles the touch, so the ripple starts
        // from the touch point when the press state begins.
        rippleHelper.updateHotspot(event);
        return super.onTouchEvent(event);
    }
}
