/*
 * Draws itself entirely in onDraw with one paint, whose style and colour are switched for each
 * part. setCheckedState and setCheckColor only store the value and redraw.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A round check mark of a list row: a ring, filled with a tick when checked, in its colour. */
public class RoundCheckBox extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public RoundCheckBox(Context context) {
        this(context, null);
    }

    public RoundCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 2 dp stroke in pixels, used both for the ring's width and for the tick's width.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public RoundCheckBox setCheckedState(boolean checked) {
        this.checked = checked;
        invalidate();
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public RoundCheckBox setCheckColor(int color) {
        paint.setColor(color);
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = paint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is pulled in by the stroke so the ring stays inside the view; a 40 x 40 view
        // at density 2 has stroke 4 and radius 16.
        float radius = Math.min(cx, cy) - stroke;
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, radius, paint);
        if (checked) {
            int color = paint.getColor();
            // The tick is drawn white over the filled circle. The check colour is then put back,
            // so the next draw still uses it.
            paint.setColor(0xFFFFFFFF);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(cx - radius / 2, cy, cx - radius / 8, cy + radius / 3, paint);
            canvas.drawLine(cx - radius / 8, cy + radius / 3, cx + radius / 2, cy - radius / 3, paint);
            paint.setColor(color);
        }
    }
}
