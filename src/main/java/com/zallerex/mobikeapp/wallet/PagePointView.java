/*
 * Draws one dot per ViewPager page and a filled indicator that slides between the dots as the
 * pager scrolls. Layout attributes set the colors, radius, stroke and a starting page count.
 * setViewPager then replaces the count with the adapter's and registers a listener whose position
 * and offset drive onDraw. Nothing is drawn until a pager is attached. In hollow mode each dot
 * also gets a ring in the indicator color, and the sliding indicator shrinks to fit inside that
 * ring.
 */
package com.zallerex.mobikeapp.wallet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.zallerex.mobikeapp.R;

public class PagePointView extends View {
    private int dotColor = 0xFF00FF00;
    private int indicatorColor = 0xFFFF0000;
    private Paint dotPaint;
    private Paint indicatorPaint;
    private int radius;
    private int spacing;
    private boolean hollow = false;
    private int strokeWidth = 0;

    private int pageCount = 0;
    private int currentPage = 0;
    private float pageOffset = 0;
    private ViewPager viewPager;

    public PagePointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    public PagePointView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(AttributeSet attrs) {
        // Attributes are read by position in the PagePointView styleable array, so these indices
        // must keep that array's order.
        TypedArray array = getContext().obtainStyledAttributes(attrs,R.styleable.PagePointView);
        dotColor = array.getColor(5, dotColor);
        indicatorColor = array.getColor(1, indicatorColor);
        pageCount = array.getInteger(3, pageCount);
        hollow = array.getBoolean(2, hollow);
        // Radius falls back to 6 px, and the stroke falls back to a third of the radius by integer
        // division, so 6 gives 2.
        radius = array.getDimensionPixelSize(4, 6);
        strokeWidth = array.getDimensionPixelSize(0, radius / 3);
        array.recycle();

        indicatorPaint = new Paint();
        dotPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        dotPaint.setAntiAlias(true);
        indicatorPaint.setColor(indicatorColor);
        dotPaint.setColor(dotColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (viewPager == null) {
            return;
        }

        int width = this.getWidth();
        int height = this.getHeight();

        // Spreads dot centers from radius to width minus radius; width 100, radius 6 and 4 pages
        // give (100 - 12) / 3 = 29, so the centers are 6, 35, 64 and 93. One page or none avoids
        // dividing by zero.
        spacing = pageCount > 1 ? (width - 2 * radius) / (pageCount - 1) : 0;

        // Centers the row vertically: the radius plus half the room left over after one diameter.
        int cy = radius + (height - 2 * radius) / 2;

        dotPaint.setStyle(Paint.Style.FILL);

        if (hollow) {
            indicatorPaint.setStyle(Paint.Style.STROKE);
            indicatorPaint.setStrokeWidth(strokeWidth);
        }

        for (int i = 0; i < pageCount; i++) {
            float centerX = radius + i * spacing;
            float centerY = cy;
            canvas.drawCircle(centerX, centerY, radius, dotPaint);

            if (hollow) {
                // The ring radius is pulled in by half the stroke so the stroke's outer edge meets
                // the dot's edge.
                canvas.drawCircle(centerX, centerY, radius - strokeWidth / 2f, indicatorPaint);
            }
        }

        // A hollow indicator shrinks by a full stroke width so it fills the inside of the ring.
        final float effectRadius = hollow ? radius - strokeWidth : radius;

        // Style and width must be reset here because the same paint was just switched to STROKE
        // for the rings.
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setStrokeWidth(0);
        // The indicator's x moves linearly between pages; page 1 at offset 0.5 with spacing 29 and
        // radius 6 sits at 6 + 29 + 14.5 = 49.5.
        canvas.drawCircle(radius + currentPage * spacing + spacing * pageOffset, cy, effectRadius, indicatorPaint);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // An adapter is required because the page count comes from it; the count is read only
        // here, so later adapter changes are not picked up.
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        currentPage = viewPager.getCurrentItem();

        viewPager.addOnPageChangeListener(pageChangeListener);

        if (viewPager.getAdapter() != null) {
            int count = viewPager.getAdapter().getCount();
            if (count != pageCount) {
                pageCount = count;
                invalidate();
            }
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Position is the page left of the scroll and the offset is its fraction toward the
            // next page, so the indicator follows the finger every frame.
            currentPage = position;
            pageOffset = positionOffset;

            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            // The offset is zeroed so the indicator snaps onto the selected dot.
            pageOffset = 0;

            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            return size;
        } else {
            if (pageCount != 0) {
                // The wanted width is one diameter per dot plus a gap of four radii between
                // neighbours; 4 pages at radius 6 give 48 + 72 = 120, capped at the offered size.
                int w = (radius * 2) * pageCount + ((pageCount - 1) * (radius * 4));
                return (w < size) ? w : size;
            } else {
                return size;
            }
        }
    }

    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            return size;
        } else {
            // Without an exact height the view asks for one dot diameter.
            return radius * 2;
        }
    }
}
