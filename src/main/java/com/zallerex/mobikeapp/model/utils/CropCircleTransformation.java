/*
 * Crops a bitmap to a centered circle drawn on a square bitmap whose side equals the source's
 * smaller dimension, then strokes a two-pixel border in the configured color. Both the Glide entry
 * point and the Picasso entry point end in transform(Bitmap), and both report the same key built
 * from the border color. The output bitmap is requested from a PicassoBitmapPool first and
 * allocated fresh only when that call yields null. transform stores the source in a field that
 * centerShader then reads, so each bitmap must pass through that pair of steps before the next one
 * starts.
 */
package com.zallerex.mobikeapp.model.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoBitmapPool;
import com.squareup.picasso.Transformation;

/**
 * Simple circular crop which has border; Picasso takes it as a Transformation, Glide as a
 * BitmapTransformation, both drawing through {@link #transform(Bitmap)}.
 */
public class CropCircleTransformation extends BitmapTransformation implements Transformation {

    private PicassoBitmapPool pool;
    private int borderColor;

    public CropCircleTransformation(PicassoBitmapPool pool, int borderColor) {
        // Output bitmaps come from the Picasso pool below, so Glide's side keeps none for reuse.
        super(new BitmapPoolAdapter());
        this.pool = pool;
        this.borderColor = borderColor;
    }

    public CropCircleTransformation(final Context context, int borderColor) {
        this(createPool(context), borderColor);
    }

    /**
     * Calls Picasso.with before fetching the shared pool, and discards the Picasso instance that
     * call returns.
     */
    private static PicassoBitmapPool createPool(final Context context) {
        Picasso.with(context);
        return PicassoBitmapPool.shared();
    }

    int width;
    int height;

    private Matrix matrix = new Matrix();
    private Bitmap source;
    private final RectF targetRect = new RectF();
    private final RectF sourceRect = new RectF();

    /**
     * Shifts the shader so the centered square of the source lands at the canvas origin. For a
     * 300x200 source, size is 200, dx is 50 and dy is 0, so the image moves 50 pixels left. The
     * offsets use integer division, so a width of 301 also gives dx 50. A square source reuses the
     * matrix field, which nothing here ever modifies.
     */
    private void centerShader(BitmapShader shader) {
        int size = Math.min(source.getWidth(), source.getHeight());

        float dx = (source.getWidth() - size) / 2;
        float dy = (source.getHeight() - size) / 2;

        if (dx != 0 || dy != 0) {
            Matrix translate = new Matrix();
            translate.setTranslate(-dx, -dy);
            shader.setLocalMatrix(translate);
        } else {
            shader.setLocalMatrix(matrix);
        }
    }

    @Override
    public Bitmap transform(Bitmap source) {
        this.source = source;
        // This is the side of the square output and also the circle's diameter.
        int smallest = Math.min(this.source.getWidth(), this.source.getHeight());
        width = this.source.getWidth();
        height = this.source.getHeight();
        // If this pool call returns null, a new square ARGB_8888 bitmap of side smallest is
        // allocated instead.
        Bitmap bitmap = pool.a(smallest, smallest, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(smallest, smallest, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);

        // CLAMP extends edge pixels wherever the shader samples beyond the source bounds.
        final BitmapShader shader = new BitmapShader(this.source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        sourceRect.set(0, 0, this.source.getWidth(), this.source.getHeight());
        targetRect.set(sourceRect);
        centerShader(shader);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // The circle is centered at (r, r) with radius r, so it touches all four edges of the
        // square output.
        float r = smallest / 2f;
        canvas.drawCircle(r, r, r, paint);

        Paint borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(2.0f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        // The 2-pixel stroke is centered on radius r - 1, so it spans radii r - 2 to r and stays
        // inside the bitmap. With smallest at 100, r is 50 and the ring covers radii 48 to 50.
        canvas.drawCircle(r, r, r - 1, borderPaint);

        return bitmap;
    }

    @Override
    protected Bitmap transform(BitmapPool glidePool, Bitmap toTransform, int outWidth, int outHeight) {
        return transform(toTransform);
    }

    @Override
    public String getId() {
        // Glide identifies the transformation by the same string that key returns.
        return key();
    }

    @Override
    public String key() {
        // Picasso caches results by this key, so it must change if the output changes; border
        // color is part of it.
        return "CropCircleTransformation(borderColor=" + borderColor + ")";
    }
}
