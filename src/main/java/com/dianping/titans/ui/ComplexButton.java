/*
 * A title bar button that shows either an icon or a text label inside one FrameLayout. The
 * constructor reads color and size from XML attributes, then builds both child views; setContent
 * with refresh, setTextOrImage and setIconBitmap each decide which child is visible and attach a
 * click listener. Remote images load on a KnbEnvironment background task and are posted back to
 * the icon view. Touches tint the icon gray while pressed, and performClick forwards handled
 * clicks to an optional PerformClickListener.
 */
package com.dianping.titans.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.titans.utils.ImageUtils;
import com.sankuai.meituan.android.knb.KnbEnvironment;
import com.sankuai.meituan.android.knb.R;

public class ComplexButton extends FrameLayout {
    public TextView titleView;
    public ImageView iconView;
    /**
     * -1 means no icon resource; refresh checks it before falling back to text.
     */
    private int iconResId = -1;
    private String text = "";
    private OnClickListener clickListener;
    /**
     * Tracks whether the icon rather than the text is showing.
     */
    private boolean imageShown;
    private int textColor;
    private float textSize;

    public ComplexButton(Context context) {
        this(context, null);
    }

    public ComplexButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComplexButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ComplexButton);
        // Attribute values win; missing ones fall back to the titlebar hint color and the 15 text
        // size dimension.
        textColor = a.getColor(R.styleable.ComplexButton_textColor, getContext().getResources().getColor(R.color.titlebar_action_hint_text_color));
        textSize = a.getDimension(R.styleable.ComplexButton_textSize, getContext().getResources().getDimension(R.dimen.text_size_15));
        a.recycle();
        // textColor and textSize must be set before initViews, which applies them to the new
        // TextView.
        initViews();
    }

    private void initViews() {
        titleView = new TextView(getContext());
        iconView = new ImageView(getContext());

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleView.setLayoutParams(params);
        iconView.setLayoutParams(params);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleView.setTextColor(textColor);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        iconView.setBackgroundColor(Color.TRANSPARENT);
        iconView.setScaleType(ImageView.ScaleType.CENTER);

        // FrameLayout stacks children in add order, so the title sits above the icon if both are
        // visible.
        addView(iconView);
        addView(titleView);
    }

    public void setContent(String text, int iconResId, OnClickListener clickListener, boolean isFresh) {
        this.iconResId = iconResId;
        this.text = text;
        this.clickListener = clickListener;
        if (isFresh) {
            refresh();
        }
    }

    public void refresh() {
        // An icon takes priority over text: a valid resource id with text "Share" shows only the
        // icon.
        if (iconResId != -1) {
            iconView.setVisibility(VISIBLE);
            titleView.setVisibility(GONE);
            iconView.setImageResource(iconResId);
        } else if (!TextUtils.isEmpty(text)) {
            titleView.setVisibility(VISIBLE);
            iconView.setVisibility(GONE);
            titleView.setText(text);
        } else {
            // With neither icon nor text the whole button hides; refresh itself never sets it back
            // to VISIBLE.
            setVisibility(GONE);
        }

        // A null listener leaves any earlier listener in place.
        if (clickListener != null) {
            setOnClickListener(clickListener);
        }
    }

    public void setTextOrImage(String text, final String imageUrl, boolean hidden, OnClickListener listener) {
        if (hidden) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(imageUrl)) {
            imageShown = true;
            // "http" also matches "https"; such URLs download off the UI thread and the bitmap is
            // posted to iconView so it is set on the UI thread. A failed download leaves the old
            // image.
            if (imageUrl.startsWith("http")) {
                KnbEnvironment.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = loadBitmap(getContext(), imageUrl);
                        if (bitmap != null) {
                            iconView.post(new Runnable() {
                                @Override
                                public void run() {
                                    iconView.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }
                });

            } else {
                iconView.setImageURI(Uri.parse(imageUrl));
            }
        } else if (!TextUtils.isEmpty(text)) {
            // Text is used only when imageUrl is empty; if both are empty, the title text and
            // imageShown keep their earlier values.
            imageShown = false;
            titleView.setText(text);
        }

        // Visibility follows imageShown, so the icon shows even while a remote image has not
        // arrived yet.
        titleView.setVisibility(imageShown? GONE : VISIBLE);
        iconView.setVisibility(imageShown? VISIBLE : GONE);

        if (listener != null) {
            setOnClickListener(listener);
        }
    }

    public void setIconBitmap(Bitmap bitmap, View.OnClickListener listener) {
        setVisibility(View.VISIBLE);
        imageShown = true;
        titleView.setVisibility(GONE);
        iconView.setVisibility(VISIBLE);
        OnClickListener cl = listener;
        // Unlike setTextOrImage, the listener is set even when null, which clears an earlier one.
        setOnClickListener(cl);
        if (bitmap != null) {
            // A null bitmap still switches to icon mode but keeps whatever image iconView already
            // held.
            iconView.setImageBitmap(ImageUtils.scaleBitmap(getContext(), bitmap, false));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pressing multiplies the icon with gray; up or cancel clears the filter, and the event
        // still reaches super so click handling runs.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            iconView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            iconView.setColorFilter(null);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // super.performClick is true only when a click listener ran, so the extra listener fires
        // only for handled clicks.
        if (super.performClick()) {
            if (performClickListener != null) {
                performClickListener.onPerformClick(this);
            }
            return true;
        }
        return false;
    }

    PerformClickListener performClickListener;

    public void setPerformClickListener(PerformClickListener l) {
        this.performClickListener = l;
    }

    public void setTextSize(int sizeInPixels) {
        // TextView.setTextSize(float) reads the value as sp, not the px unit used in initViews.
        titleView.setTextSize(sizeInPixels);
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }

    public interface PerformClickListener {
        void onPerformClick(View v);
    }

    public static Bitmap loadBitmap(Context context, final String imageUrl) {
        // Blocking download with a 60000 timeout passed to ImageUtils, so call it off the UI
        // thread as setTextOrImage does; returns null when the download fails.
        Bitmap bitmap = ImageUtils.downloadBitmap(imageUrl, 60000);
        if (bitmap != null) {
            return ImageUtils.scaleBitmap(context, bitmap, false);
        }
        return null;
    }
}
