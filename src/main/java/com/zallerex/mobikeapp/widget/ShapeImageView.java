/*
 * Image view that clips its content to rounded corners or masks it to a circle or rounded
 * rectangle. It can also load a remote image that opens a link when tapped. The constructor reads
 * imageType, border and corner radius from attributes and starts cornerRadii with all eight values
 * at rectRoundRadius. onDraw takes one of two paths: with no drawable, or specialRadius false, it
 * clips to cornerRadii and lets the superclass draw. Otherwise it turns the drawable into a
 * bitmap, scales it to the view, masks it with roundBitmap and draws it. Both paths end with a
 * circular border. loadImage installs the click behavior only after Glide reports the image ready.
 */
package com.zallerex.mobikeapp.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.zallerex.android.graphics.DrawableFactoryKt;
import com.zallerex.infrastructure.basic.BaseImageView;
import com.zallerex.mobikeapp.model.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import zallerex.android.common.services.ServiceLocator;

public class ShapeImageView extends BaseImageView {

    // imageType: 1 = circle, 2 = rounded rectangle
    private int imageType = 0;
    private int borderColor;
    private int borderWidth;
    private int rectRoundRadius;
    private Paint paint = new Paint();
    private Context appContext;

    public ShapeImageView(Context context) {
        this(context, null);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.appContext = context.getApplicationContext();

        // Missing attributes default to 0: imageType 0 picks neither mask shape, and borderWidth 0
        // makes drawBorder return early.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShapeImageView);
        imageType = a.getInt(R.styleable.ShapeImageView_imageType, 0);
        borderColor = a.getColor(R.styleable.ShapeImageView_borderColor, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.ShapeImageView_borderWidth, dpToPx(0));
        rectRoundRadius = a.getDimensionPixelSize(R.styleable.ShapeImageView_rectRoundRadius, dpToPx(0));
        a.recycle();

        setForeground(DrawableFactoryKt.rippleRoundedRect(Integer.valueOf(0), -1, rectRoundRadius));

        // An x and a y radius for each of the four corners, all equal here.
        this.cornerRadii = new float[]{rectRoundRadius, rectRoundRadius, rectRoundRadius, rectRoundRadius,
                rectRoundRadius, rectRoundRadius, rectRoundRadius, rectRoundRadius};
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 3 dp gives 3*2.75+0.5 = 8.75, which is cast to
     * 8.
     */
    private int dpToPx(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Returns the bitmap behind a BitmapDrawable or GlideBitmapDrawable, or paints a ColorDrawable
     * into a new bitmap the size of its bounds. Any other type gives null, which makes onDraw fall
     * back to the superclass.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof ColorDrawable) {
            Rect rect = drawable.getBounds();
            int width = rect.right - rect.left;
            int height = rect.bottom - rect.top;
            int color = ((ColorDrawable) drawable).getColor();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
            return bitmap;
        } else if (drawable instanceof GlideBitmapDrawable) {
            return ((GlideBitmapDrawable) drawable).getBitmap();
        } else {
            return null;
        }
    }

	/**
	 * Paints the opaque shape first, then draws input with SRC_IN so its pixels survive only
	 * inside the shape. Returns input unchanged for a zero size, a non-positive radius or null
	 * input. Returns null if the output bitmap can't be allocated. onDraw passes radius 0 for
	 * imageType 0, so that type skips masking.
	 */
	private Bitmap roundBitmap(Bitmap input, int w, int h, int frameRound, boolean needRecycle) {
		if (w == 0 || h == 0 || frameRound <= 0 || input == null) {
			return input;
		}

		Bitmap output;
		try {
			output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			output = null;
		}

		if (output == null) {
			return null;
		}

		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rectSrc = new Rect(0, 0, w, h);
		final Rect rectDst = new Rect(0, 0, w, h);
		final RectF rectF = new RectF(rectDst);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);

		final int color = 0xff424242;
		paint.setColor(color);
		if (imageType == 2) {
			canvas.drawRoundRect(rectF, frameRound, frameRound, paint);
		} else if (imageType == 1) {
			// The circle fits the shorter side and is centered at (radius, radius): for 200x100
			// the radius is 50, drawn at (50, 50), at the left of a wide view.
			float radius = Math.min(w, h) / 2;
			canvas.drawCircle(radius, radius, radius, paint);
		}

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		input.isRecycled();
		canvas.drawBitmap(input, rectSrc, rectDst, paint);

		if (needRecycle) {
			recycleBitmap(input);
		}

		return output;
	}

	/**
	 * Recycles only below ICE_CREAM_SANDWICH; on later releases the bitmap is left to the garbage
	 * collector.
	 */
	public static void recycleBitmap(Bitmap img) {
		if (img == null)
			return;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			img.recycle();
		}
	}

	/**
	 * true selects the bitmap-mask path in onDraw; false selects clipping with cornerRadii.
	 */
	private boolean specialRadius = true;
	private float[] cornerRadii;

	public void setSpecialRadius(boolean special) {
		this.specialRadius = special;
		if (!specialRadius) {
			// Rounds only the top-left and top-right corners. Setting true later keeps this array,
			// which the clip path still uses when there is no drawable.
			cornerRadii = new float[] { rectRoundRadius, rectRoundRadius, rectRoundRadius, rectRoundRadius, 0, 0, 0, 0 };
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();

		timber.log.Timber.d("drawable ....." + drawable);

		// A null drawable also takes the clip path, since there is no bitmap to mask.
		if (drawable == null  || !specialRadius) {
			Path path = new Path();
			RectF sheet = new RectF(0, 0, getWidth(), getHeight());

			path.addRoundRect(sheet, cornerRadii, Path.Direction.CW);
			path.close();
			canvas.clipPath(path);

			super.onDraw(canvas);
		} else {
			Bitmap bmp = toBitmap(drawable);
			timber.log.Timber.d("bmp ....." + bmp);
			if (bmp == null) {
				super.onDraw(canvas);
				return;
			}

			// Scaling to the exact view size matters because roundBitmap copies the bitmap using
			// the view's width and height as its source rect.
			bmp = scaleBitmap(bmp);
			if (bmp == null) {
				return;
			}

			int radius = 0;
			if (imageType == 1) {
				// For the circle, roundBitmap derives its own radius from the shorter side; this
				// value only has to be positive to pass its check. For imageType 2 it is the real
				// corner radius.
				radius = getWidth() / 2;
			} else if (imageType == 2) {
				radius = rectRoundRadius;
			}

			bmp = roundBitmap(bmp, getWidth(), getHeight(), radius, false);
			if (bmp == null) {
				return;
			}

			final Rect rectSrc = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			// Source and destination are the same rect, so the masked bitmap is drawn 1:1 at the
			// view's top-left.
			final Rect rectDst = rectSrc;
			// The shared paint is reset on each draw so no earlier state carries over.
			paint.reset();
			canvas.drawBitmap(bmp, rectSrc, rectDst, paint);
		}
		drawBorder(canvas, getWidth(), getHeight());
	}

	/**
	 * Draws a stroked circle whatever imageType is. The stroke is centered on the circle's edge,
	 * so half its width lies outside the radius.
	 */
	private void drawBorder(Canvas canvas, int w, int h) {
		if (borderWidth == 0) {
			return;
		}

		Paint drawPaint = new Paint();
		drawPaint.setStyle(Paint.Style.STROKE);
		drawPaint.setAntiAlias(true);
		drawPaint.setColor(borderColor);
		drawPaint.setStrokeWidth(borderWidth);
		// Halves the width: a 120 px wide view gives radius 60, centered at (60, h/2).
		float radius = w >> 1;
		canvas.drawCircle(radius, h >> 1, radius, drawPaint);
	}

	/**
	 * Scales each axis on its own, so the aspect ratio is not kept: a 400x200 bitmap in a 100x100
	 * view is scaled by 0.25 and 0.5. Returns null for an empty bitmap or when createBitmap
	 * throws, for example in a zero-size view; onDraw then draws nothing.
	 */
	private Bitmap scaleBitmap(Bitmap bmp) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		if (w <= 0 || h <= 0) {
			return null;
		}

		int viewW = getWidth();
		int viewH = getHeight();

		Matrix m = new Matrix();
		m.postScale((float) viewW / w, (float) viewH / h);

		Bitmap tmp = null;
		try {
			tmp = Bitmap.createBitmap(bmp, 0, 0, w, h, m, true);
		} catch (Exception e) {

		}
		return tmp;
	}

	/**
	 * Does nothing unless both imgUrl and schema are non-empty. While loading, the parent is shown
	 * and the view is disabled. On success the view is enabled, gets its click handler and is
	 * redrawn; on failure the parent is hidden. Both callbacks return false so Glide still sets
	 * the result on this view.
	 */
	public void loadImage(final ViewGroup parent, final String imgUrl, final String schema) {
		timber.log.Timber.d("parent : " + parent + " imgUrl : " + imgUrl + " schema : " + schema);
		if (TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(schema)) {
			return;
		}
		if (!TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(schema)) {
			if (parent != null) {
				parent.setVisibility(View.VISIBLE);
			}
			setEnabled(false);
			Glide.with(appContext).load(imgUrl).dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
				@Override
				public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
					setEnabled(true);
					setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.onClicked();
							}
							if (!TextUtils.isEmpty(schema)) {
								Intent intent = null;
								if (URLUtil.isNetworkUrl(schema)) {
                                    intent = ServiceLocator.getInstance().getWebRouter().buildWebIntent(schema, "", true);
								} else {
                                    String scheme = schema.startsWith("zallerex://") ? schema : "zallerex://" + schema;
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
								}
								if (intent != null) {
									try {
                                        // Needed because the activity is started from the
                                        // application context, not from an activity.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        appContext.startActivity(intent);
									} catch (Exception e) {
										timber.log.Timber.d("start activity error");
									}
								}
							}
						}
					});
					postInvalidate();
					return false;
				}

				@Override
				public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
					if (parent != null) {
						parent.setVisibility(View.GONE);
					}
					return false;
				}
			}).into(this);
		}
	}

	/**
	 * Set through setListener and called on each tap after the image has loaded, before the link
	 * is opened; a null listener is skipped.
	 */
	public interface ShapeClickListener {

		void onClicked();
	}

	private ShapeClickListener listener;

	public void setListener(ShapeClickListener listener) {
		this.listener = listener;
	}

}
