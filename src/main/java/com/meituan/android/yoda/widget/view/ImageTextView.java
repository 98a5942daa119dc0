/*
 * Single-line text view that draws its own text with an optional bitmap icon inserted at a
 * character index, the whole run centred horizontally. setIconText stores the text and icon, and
 * splitText cuts the text into the parts before and after the icon. onMeasure sizes the view from
 * the text width, the icon and a fixed sample text height, and onDraw lays out left text, icon and
 * right text in that order. Drawing uses a private TextPaint instead of the TextView's own
 * rendering.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.util.KeyboardUtils;
import com.meituan.android.yoda.util.TextDrawer;

public class ImageTextView extends BaseTextView {

    private final Rect textBounds = new Rect();
    private TextPaint textPaint;
    private Bitmap icon;
    /**
     * Set in onMeasure and reused by onDraw for centring and icon size; it includes the extra 4
     * px.
     */
    private int measuredHeight;
    private int measuredWidth;
    private TextDrawer textDrawer;
    private String fullText; // 整段文字
    private String leftText; // 分割之后图片前面的文字
    private String rightText; // 分割之后图片后面的文字
    private Rect iconSrcRect = new Rect();
    private RectF iconDestRect = new RectF();
    private int splitIndex = 0; // 图标插入位置
    private int iconPadding = 0; // 图标与前后文字的间距

    public ImageTextView(Context context) {
        this(context, null);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initText();
    }

    /**
     * With no split yet, the whole text is treated as the part after the icon.
     */
    private void initText(){
        fullText = getText().toString();
        rightText = fullText;
        initPaint();
    }

    // 设置文字和图标
    public void setIconText(String text, Bitmap bitmap, int splitIndex, int padding){
        // setText re-splits at the old index first, and setIcon then splits again at the new one;
        // a null bitmap clears the icon without re-splitting, which draws the same because the
        // halves join with no gap.
        setText(text);
        setIcon(bitmap, splitIndex, padding);
        requestLayout();
    }

    private void setIcon(Bitmap foreground, int splitIndex, int padding){
        if(foreground != null){
            icon = foreground;
            iconPadding = padding;
            iconSrcRect.set(0,0,foreground.getWidth(),foreground.getHeight());
            splitText(getText().toString(), splitIndex);
        } else {
            icon = foreground;
            iconSrcRect.set(0,0,0,0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height comes from a fixed sample string rather than the current text, so it does not
        // change with what is shown; the icon is drawn as a square of this height.
        measuredHeight = KeyboardUtils.getTextHeight(textPaint, DisplayUtils.getString(R.string.yoda_verify_common_text1), textBounds);
        measuredWidth = 0;

        if(fullText != null) {
            measuredWidth += textPaint.measureText(fullText);
        }

        if(icon != null) {
            // Example: text 200 px wide, height 40 and padding 8 give 200 + 40 + 16 = 256, then
            // 260 after the extra 4; the height becomes 44.
            measuredWidth += measuredHeight + iconPadding * 2;
        }

        measuredHeight += 4;
        measuredWidth += 4;

        // Compute and record the reference width and reference height.
        int specModeW = MeasureSpec.getMode(widthMeasureSpec);
        int specSizeW = MeasureSpec.getSize(widthMeasureSpec);
        int specModeH = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeH = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        // Under AT_MOST the measured width is used as is, without capping it to the parent's
        // limit.
        if (specModeW == MeasureSpec.AT_MOST || specModeW == MeasureSpec.UNSPECIFIED) {
            // the size is not fixed by the parent, use the measured width.
            width = measuredWidth;
        } else {
            // Parent has told us how big to be. So be it.
            width = specSizeW;
        }

        if (specModeH == MeasureSpec.AT_MOST || specModeH == MeasureSpec.UNSPECIFIED) {
            // the size is not fixed by the parent, use the measured height.
            height = measuredHeight;
        } else {
            // Parent has told us how big to be. So be it.
            height = specSizeH;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (textDrawer == null) {
            // Built once with half of the height seen at the first draw, so later height changes
            // do not reach it.
            textDrawer = new TextDrawer(textPaint, getHeight() / 2.0f, false);
        }
        // Example: a 300 px view with measured width 260 starts the run at x = 20.
        float startXPos = (getWidth()-measuredWidth)>>1; //整段文字开始的x坐标，默认起始位置居中
        if(!TextUtils.isEmpty(leftText)){
            textDrawer.drawText(leftText, startXPos, canvas);
            startXPos += textPaint.measureText(leftText);
        }

        if(icon != null){
            startXPos += iconPadding;
            // The icon is a square of measuredHeight, centred vertically, with iconPadding added
            // before and after it.
            iconDestRect.set(startXPos, (getHeight()-measuredHeight)>>1, startXPos+measuredHeight, (getHeight()+measuredHeight)>>1);
            canvas.drawBitmap(icon, iconSrcRect, iconDestRect, null);
            startXPos += measuredHeight+iconPadding;
        }

        if(!TextUtils.isEmpty(rightText)){
            textDrawer.drawText(rightText, startXPos, canvas);
        }
    }

    private void initPaint() {
        if (textPaint == null) {
            textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Color and size are taken here once, so later setTextColor or setTextSize calls on
            // the view do not change what is drawn.
            textPaint.setColor(Color.BLACK);
            textPaint.setDither(true);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(getTextSize());
        }
    }

    /**
     * Recomputes only when the text or index has changed; an index past the end puts the icon
     * after the whole text, and the index must not be negative.
     */
    private void splitText(String original, int splitIndex){
        if(original == null){
            original = "";
        }

        if(fullText == null || splitIndex != this.splitIndex || !original.equals(fullText)){
            this.splitIndex = splitIndex;
            fullText = original;

            int endIndex = this.splitIndex;
            if(endIndex > fullText.length()){
                endIndex = fullText.length();
            }

            leftText = fullText.substring(0, endIndex);
            rightText = fullText.substring(endIndex, fullText.length());
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Keeps the split in step with every text change, reusing the current icon position.
        String txt = TextUtils.isEmpty(text) ? "" : text.toString();
        splitText(txt, splitIndex);
    }
}
