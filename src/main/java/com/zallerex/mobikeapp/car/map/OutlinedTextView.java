/*
 * Draws its text twice to give it an outline: first stroked in strokeColor at strokeWidthPx, then
 * filled in the normal text color on top. The measured size grows to leave room for the stroke,
 * and invalidate is ignored during the two-pass draw.
 */
package com.zallerex.mobikeapp.car.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class OutlinedTextView extends AppCompatTextView {
    private float strokeWidthPx;
    private int strokeColor;
    private boolean drawingOutline;

    public OutlinedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OutlinedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void invalidate() {
        // 在 onDraw 中为了绘制描边，调用了 setTextColor,
        // 故做屏蔽
        if (drawingOutline) {
            return;
        }
        super.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Adds four times dpToPx(strokeWidthPx) to each dimension. For example, setStrokeWidth(2)
        // at scaledDensity 3 stores 6, then dpToPx(6) = 18 here, so 72 px are added.
        int spaceWidthForStroke = (int) (dpToPx(getContext(), strokeWidthPx) * 4f);
        setMeasuredDimension(getMeasuredWidth() + spaceWidthForStroke, getMeasuredHeight() + spaceWidthForStroke);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * The value is only stored; no layout or redraw is requested, so it shows on the next measure
     * and draw.
     */
    public void setStrokeWidth(float strokeWidthDp) {
        this.strokeWidthPx = dpToPx(getContext(), strokeWidthDp);
    }

    private static float dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Uses scaledDensity, so the font scale affects the result, and rounds to the nearest
        // whole pixel: 2 dp at scaledDensity 3 gives (int)(6.5) = 6.
        return (int) (dp * metrics.scaledDensity + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidthPx > 0f) {
            drawingOutline = true;

            // The current color and paint stroke width are saved so the second pass can restore
            // them.
            int currentTextColor = getCurrentTextColor();
            Paint paint = getPaint();
            float strokeWidth = paint.getStrokeWidth();
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(strokeWidthPx);
            // setTextColor would request a redraw, and the drawingOutline flag turns that request
            // into a no-op.
            setTextColor(strokeColor);
            super.onDraw(canvas);

            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(strokeWidth);
            setTextColor(currentTextColor);
            // The filled pass is drawn last so the text body sits on top of the stroke.
            super.onDraw(canvas);

            drawingOutline = false;
        } else {
            super.onDraw(canvas);
        }
    }
}
