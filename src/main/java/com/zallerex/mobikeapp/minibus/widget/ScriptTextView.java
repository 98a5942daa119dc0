/*
 * Text view that draws an extra small bold string, the script, alongside its main text. The
 * constructor reads the script, its color, size and alignment from XML attributes. onMeasure sizes
 * the view to the main text plus room for the script and saves those bounds. onDraw places the
 * script from the saved bounds, then draws the main text over it.
 */
package com.zallerex.mobikeapp.minibus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.minibus.utils.HighlightUtils;

public class ScriptTextView extends AppCompatTextView {

    private String scriptText;
    private int verticalAlign;
    private int color;
    private int textSize;
    private int horizontalAlign;
    private RectF bounds = new RectF();

    public ScriptTextView(Context context) {
        this(context, null);
    }

    public ScriptTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScriptTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScriptTextView);

        // Attributes are read by index into the ScriptTextView styleable; the script color
        // defaults to the current text color and the size to 5 px.
        scriptText = a.getString(3);
        color = a.getColor(0, getCurrentTextColor());
        verticalAlign = a.getInt(2, 2);
        textSize = a.getDimensionPixelSize(4, 5);
        horizontalAlign = a.getInt(1, 0);

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!TextUtils.isEmpty(scriptText)) {
            RectF rectF = measureBounds((String) getText());
            // Width becomes the main text width plus three script sizes, and height one text line,
            // replacing the size from super: 40 px of text with a 12 px script measures 76 px
            // wide.
            setMeasuredDimension((int) (rectF.width() + 3 * textSize), (int) rectF.height());

            bounds.set(rectF);
        }
    }

    public void setScript(String text, int color, float textSize) {
        this.scriptText = text;

        // A color of 0, or a size of 0 or less, keeps the current value; the size is given in dp.
        if (color != 0) {
            this.color = color;
        }

        if (textSize > 0) {
            this.textSize = (int) HighlightUtils.dpToPx(getContext(), textSize);
        }

        // Measures again, so the width makes room for the script and the bounds are current.
        requestLayout();
        postInvalidate();
    }

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    protected void onDraw(Canvas canvas) {

        Paint.FontMetrics textFontMetrics = getPaint().getFontMetrics();
        if (!TextUtils.isEmpty(scriptText)) {
            // Saving and restoring undoes the translation below before the main text is drawn.
            final int saved = canvas.save();

            paint.setColor(color);
            paint.setTextSize(textSize);
            paint.setFakeBoldText(true);
            paint.setStyle(Paint.Style.FILL);

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float height = fontMetrics.descent - fontMetrics.ascent;

            float x = 0;
            float y = 0;
            if (horizontalAlign == 0) {
                x = bounds.width() / 2 + HighlightUtils.dpToPx(getContext(), 1.5f);
            } else if (horizontalAlign == 1){
                x = 0;
            }
            if (verticalAlign == 0) {
                // center
                y = (bounds.height() - height) / 2 - Math.abs(fontMetrics.ascent) / 6;
            } else if (verticalAlign == 1) {
                // top
                y = (bounds.height() - height) / 2 + fontMetrics.descent / 2;
            } else if (verticalAlign == 2){
                // bottom
                y = (bounds.height() - height) / 2 + textFontMetrics.descent / 2;
            }
            canvas.translate(x, y);
            // The canvas is already moved by (x, y) and the text is drawn at (x, y) again, so the
            // script's baseline lands at (2x, 2y) in view coordinates.
            canvas.drawText(scriptText, x, y, paint);

            canvas.restoreToCount(saved);
        }

        // Drawing the main text last puts it on top wherever it overlaps the script.
        super.onDraw(canvas);
    }

    private RectF measureBounds(String subString) {
        RectF rectF = new RectF();
        TextPaint textpaint = getPaint();
        float width = textpaint.measureText(subString);

        Paint.FontMetrics fontMetrics = textpaint.getFontMetrics();
        rectF.set(0, 0, width, fontMetrics.descent - fontMetrics.ascent);

        return rectF;
    }
}
