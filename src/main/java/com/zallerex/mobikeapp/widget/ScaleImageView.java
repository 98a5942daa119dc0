/*
 * An ImageView that, when given a nonzero aspect ratio attribute, derives one dimension from the
 * other before the standard measurement runs. The ratio is read once in the two-argument
 * constructor, the one layout inflation uses. onMeasure then turns the derived dimension into an
 * EXACTLY spec and hands both specs to ImageView.
 */
package com.zallerex.mobikeapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zallerex.mobikeapp.R;

/**
 * 按比例缩放图片
 */
public class ScaleImageView extends ImageView {

	/**
	 * 缩放比例
	 */
	private float aspectRatio = 0f;

	public ScaleImageView(Context context) {
		this(context, null);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		// Attributes are read only after delegating to the three-argument constructor. Index 0 of
		// the styleable array holds the ratio and defaults to 0, which leaves measurement
		// untouched.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
			R.styleable.ScaleImageView_Style);
		aspectRatio = typedArray.getFloat(0, 0f);
		typedArray.recycle();
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The ratio is height divided by width. A width of 300 with ratio 0.5 gives a height of
		// 150, and a height of 150 gives a width of round(150 / 0.5) = 300.
		if (0f == aspectRatio) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		} else {
			int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
			int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
			int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
			int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

			if (widthMode == View.MeasureSpec.EXACTLY && heightMode != View.MeasureSpec.EXACTLY) {
				heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.round(widthSize * aspectRatio),
					View.MeasureSpec.EXACTLY);

			} else if (widthMode != View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
				widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.round(heightSize / aspectRatio),
					View.MeasureSpec.EXACTLY);

			} else {
				// This branch is reached when both or neither dimension is exact. A nonzero width
				// wins, so even two exact sizes get the height recomputed from the width.
				if (widthSize != 0) {
					heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.round(widthSize
						* aspectRatio), View.MeasureSpec.EXACTLY);

				} else if (heightSize != 0) {
					widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.round(heightSize
						/ aspectRatio), View.MeasureSpec.EXACTLY);
				}
			}

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
