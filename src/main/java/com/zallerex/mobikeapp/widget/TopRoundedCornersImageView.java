/*
 * Image view whose content is clipped so only its top two corners are rounded. Each constructor
 * replaces the 10-unit default radii with 3 dp converted to pixels, and onDraw clips the canvas to
 * that path before the superclass draws the image.
 */
package com.zallerex.mobikeapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.zallerex.android.ScreenKt;

public class TopRoundedCornersImageView extends AppCompatImageView {

    private float[] cornerRadii = {10, 10, 10, 10, 0, 0, 0, 0};
    private float radius = 10;

    public TopRoundedCornersImageView(Context context) {
        super(context);
        initRadii(context);
    }

    public TopRoundedCornersImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRadii(context);
    }

    public TopRoundedCornersImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRadii(context);
    }

    private void initRadii(Context context) {
        radius = ScreenKt.dpToPx(3);
        // An x and a y value per corner, in top-left, top-right, bottom-right, bottom-left order;
        // the trailing zeros keep the bottom corners square.
        cornerRadii = new float[] { radius, radius, radius, radius, 0, 0, 0, 0 };
    }

    @Override
	protected void onDraw(Canvas canvas) {

		Path path = new Path();
        int width = getWidth();
        int height = getHeight();
		RectF sheet = new RectF(0, 0, width, height);

		path.addRoundRect(sheet, cornerRadii, Path.Direction.CW);

		// The clip must come before super.onDraw, or the image would be drawn without rounded
		// corners.
		canvas.clipPath(path);

		super.onDraw(canvas);
	}

}
