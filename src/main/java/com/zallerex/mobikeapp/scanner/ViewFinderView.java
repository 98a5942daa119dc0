/*
 * Draws the scanning overlay over the camera preview. The view is tinted with the mask color, and
 * a rounded square in the middle is cleared to full transparency. Inside that square an animated
 * line sweeps from top to bottom under a translucent frame, with a hint bitmap above.
 * updateFramingRect sets the square on every size change and discards the cached corner mask, and
 * onDraw skips everything until the square exists. The animator created on attach moves the scan
 * line and invalidates only the framing area; it is ended on detach.
 */
package com.zallerex.mobikeapp.scanner;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.daasuu.ei.Ease;
import com.daasuu.ei.EasingInterpolator;
import com.zallerex.android.ScreenKt;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.car.map.utils.MapViewUtils;

import java.util.Arrays;

import timber.log.Timber;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the scan line animation and the hint text.
 */
public class ViewFinderView extends View {

    /**
     * CLEAR wipes pixels to transparent, while DST_OUT removes destination pixels wherever the
     * source is opaque.
     */
    private static final PorterDuffXfermode CLEAR_MODE = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private static final PorterDuffXfermode DST_OUT_MODE = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

    private Paint scanLinePaint;
    private Paint framePaint;
    private Paint maskPaint;
    private Paint clearPaint;
    private int maskColor;

    public ViewFinderView(Context context) {
        super(context);
        init();
    }

    public ViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Rect getFramingRect() {
        return framingRect;
    }

    private String hintText = null;

    public int strokeWidth;
    private float cornerRadius;
    private int scanLineHeight;

    /**
     * Converts the dp sizes to pixels, builds the paints, and renders the hint once into a bitmap.
     */
    private void init() {
        strokeWidth = ScreenKt.dpToPx(2);
        cornerRadius = ScreenKt.dpToPx(8);
        scanLineHeight = ScreenKt.dpToPx(3);

        scanLinePaint = new Paint();
        scanLinePaint.setColor(Color.parseColor("#ff4611"));

        framePaint = new Paint();
        framePaint.setColor(Color.parseColor("#77ffffff"));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(strokeWidth);

        maskPaint = new Paint();
        maskPaint.setXfermode(CLEAR_MODE);
        maskColor = ContextCompat.getColor(getContext(), R.color.viewfinder_mask);

        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);

        clearPaint = new Paint();
        clearPaint.setXfermode(CLEAR_MODE);

        float[] outmost = new float[8];
        Arrays.fill(outmost, ScreenKt.dpToPx(32));
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(outmost, null, null));

        final TextView tv1 = new TextView(getContext());
        tv1.setTextSize(12);
        tv1.setTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tv1.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        }
        else {
            tv1.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        tv1.setTypeface(Typeface.create("System", Typeface.BOLD));

        // hintText is still null when init runs from a constructor, so the string resource is
        // shown.
        if (TextUtils.isEmpty(hintText)) {
            tv1.setText(R.string.zallerex_scan_qrcode_hint);
        }
        else {
            tv1.setText(hintText);
        }

        shapeDrawable.getPaint().setColor(Color.parseColor("#77000000"));
        tv1.setBackground(shapeDrawable);
        tv1.setPadding(ScreenKt.dpToPx(12), ScreenKt.dpToPx(8), ScreenKt.dpToPx(12), ScreenKt.dpToPx(8));

        // dstOutPaint is initialized at its declaration, which runs before the constructor body
        // calls init, so it is not null here.
        dstOutPaint.setXfermode(DST_OUT_MODE);

        // The TextView is drawn only through this bitmap, so its text and style are fixed from
        // here on.
        hintBitmap = MapViewUtils.snapshotView(tv1);
    }

    private int scanOffset = 0;

    private Rect framingRect = null;
    private RectF framingRectF;
    private RectF insetFramingRectF;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateFramingRect();
    }

    /**
     * Uses a centered square whose side is 62.5 percent of the view width. On a 1080 x 1920 view
     * the side is 675, and the rect spans 202, 622 to 877, 1297. If the view is shorter than that
     * side, the height becomes the view height minus 50, so the area is no longer square.
     */
    public synchronized void updateFramingRect() {
        Point viewResolution = new Point(getWidth(), getHeight());
        int width = (int) (getWidth() * 0.625f);
        int height = width;

        if (width > getWidth()) {
            width = getWidth() - 50;
        }
        if (height > getHeight()) {
            height = getHeight() - 50;
        }

        int leftOffset = (viewResolution.x - width) / 2;
        int topOffset = (viewResolution.y - height) / 2;
        framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
        framingRectF = new RectF(leftOffset, topOffset, leftOffset + width, topOffset + height);
        insetFramingRectF = new RectF(framingRectF);
        // A stroke is centered on its path, so insetting by half the stroke width keeps the frame
        // inside the cleared area.
        insetFramingRectF.inset(strokeWidth / 2, strokeWidth / 2);

        // The corner mask bitmap was sized for the old rect, so it is rebuilt on the next draw.
        maskCache = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (framingRect != null) {
            drawMask(canvas);
            drawScanLine(canvas);
            drawFrame(canvas);
            drawHint(canvas);
        }
    }

    /**
     * Tints the whole canvas, then the CLEAR paint makes the rounded framing area transparent so
     * the preview shows through.
     */
    private void drawMask(Canvas canvas) {
        canvas.drawColor(maskColor);
        canvas.drawRoundRect(framingRectF, cornerRadius, cornerRadius, maskPaint);
    }

    ValueAnimator animator = null;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The value runs from 0 to 1 over three seconds with quartic ease in and out, restarting
        // forever.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(new EasingInterpolator(Ease.QUART_IN_OUT));
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(3000);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                if (framingRect == null) {
                    return;
                }
                // scanOffset runs from minus the line height up to the framing height, so the line
                // enters above the top edge and leaves at the bottom. With a 675 pixel frame and a
                // 9 pixel line, fraction 0.5 gives (684 * 0.5) - 9 = 333.
                scanOffset = (int) ((framingRectF.height() + scanLineHeight) * fraction) - scanLineHeight;
                scanLineRect.left = framingRect.left;
                scanLineRect.top = framingRect.top + scanOffset;
                scanLineRect.right = framingRect.right;
                scanLineRect.bottom = framingRect.top + scanOffset + scanLineHeight;

                // Redraws only when the line's top moved by at least one whole pixel.
                if (scanLineRect.top != lastScanTop) {
                    lastScanTop = scanLineRect.top;
                    // 只更新聚焦框
                    postInvalidate(framingRect.left, framingRect.top, framingRect.right, framingRect.bottom);
                }
            }

        });

        animator.start();
    }

    private int lastScanTop;

    @Override
    protected void onDetachedFromWindow() {
        Timber.d("onDetachedFromWindow");
        super.onDetachedFromWindow();
        if (animator != null) {
            // Ending the animator stops the updates, and attaching again builds a new one.
            animator.end();
            animator = null;
        }
    }

    final Rect scanLineRect = new Rect();

    /**
     * The line is drawn into a layer bounded by the framing rect. Only while the line is within
     * the corner radius of the top or bottom edge is the cached mask, black in the four corners
     * and empty inside the rounded rect, drawn with DST_OUT. This erases the line pixels outside
     * the rounded corners before the layer is merged back.
     */
    private void drawScanLine(Canvas canvas) {
        int layerId = canvas.saveLayer(framingRectF, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawRect(scanLineRect, scanLinePaint);
        if (scanOffset < cornerRadius || scanOffset > framingRectF.height() - cornerRadius - scanLineHeight) {
            // add round rect mask
            if (maskCache == null) {
                // Built lazily at the framing size, and the translate maps framingRectF onto the
                // bitmap origin. Drawing the rounded rect with DST_OUT removes its interior from
                // the black fill, leaving only the corners.
                maskCache = Bitmap.createBitmap(framingRect.width(), framingRect.height(), Bitmap.Config.ARGB_8888);
                Canvas maskCanvas = new Canvas(maskCache);
                int saveId = maskCanvas.save();
                maskCanvas.translate(-framingRectF.left, -framingRectF.top);
                maskCanvas.drawRect(framingRectF, blackPaint);
                maskCanvas.drawRoundRect(framingRectF, cornerRadius, cornerRadius, dstOutPaint);
                maskCanvas.restoreToCount(saveId);
            }
            canvas.drawBitmap(maskCache, null, framingRectF, dstOutPaint);
        }
        canvas.restoreToCount(layerId);
    }

    private Bitmap maskCache = null;

    private void drawFrame(Canvas canvas) {
        canvas.drawRoundRect(insetFramingRectF, cornerRadius, cornerRadius, framePaint);
    }

    private Bitmap hintBitmap;
    private Paint dstOutPaint = new Paint();
    private Paint blackPaint;

    /**
     * Centers the hint bitmap horizontally on the view and vertically on a point 38 dp above the
     * top of the framing rect.
     */
    private void drawHint(Canvas canvas) {
        float padding = ScreenKt.dpToPx(38);

        float left = canvas.getWidth() / 2;
        float top = framingRect.top - padding;
        float hintW = hintBitmap.getWidth();
        float hintH = hintBitmap.getHeight();

        canvas.drawBitmap(hintBitmap, left - hintW / 2, top - hintH / 2, null);
    }

}
