/*
 * Builds a horizontal row in code: a text bubble with a two-colour gradient on the left and a
 * square icon loaded by Picasso on the right. The bubble starts hidden and appears through
 * setBubbleText. setTimeOut and hideBubble fold it on the main thread through one shared runnable.
 * A tap anywhere on the row tells the IPopShow to show its popup. Calling release drops any queued
 * fold and the popup reference.
 */
package com.zallerex.mobikeapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * The gift bubble a marketing popup shrinks into: an icon with a short text on a gradient bubble.
 * A tap on it brings the popup back through its IPopShow.
 */
public class GiftView extends LinearLayout implements View.OnClickListener {

    /**
     * The popup that this gift stands for.
     */
    public interface IPopShow {
        void onGiftStateChanged(boolean visible);
    }

    private final ImageView iconView;
    private final TextView bubbleView;
    private final GradientDrawable bubbleBackground;
    /**
     * Bound to the main looper, so the fold posted by setTimeOut always runs on the UI thread,
     * whichever thread calls it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared runnable, so removeCallbacks can cancel exactly the fold that a previous call
     * queued.
     */
    private final Runnable hideBubble = new Runnable() {
        @Override
        public void run() {
            bubbleView.setVisibility(GONE);
        }
    };
    private IPopShow iPopShow;

    public GiftView(Context context) {
        this(context, null);
    }

    public GiftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The sizes below are in dp and are turned into pixels with the density. At density 2 the
        // icon is 96 px square and the corners are 28 px.
        float density = getResources().getDisplayMetrics().density;

        bubbleBackground = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{Color.parseColor("#FFFF7A45"), Color.parseColor("#FFFF4D4F")});
        bubbleBackground.setCornerRadius(14 * density);
        bubbleView = new TextView(context);
        bubbleView.setTextColor(Color.WHITE);
        bubbleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        bubbleView.setPadding((int) (10 * density), (int) (4 * density), (int) (10 * density), (int) (4 * density));
        bubbleView.setBackgroundDrawable(bubbleBackground);
        bubbleView.setVisibility(GONE);
        addView(bubbleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        iconView = new ImageView(context);
        int iconSize = (int) (48 * density);
        addView(iconView, new LayoutParams(iconSize, iconSize));
        setOnClickListener(this);
    }

    public void setIPopShow(IPopShow iPopShow) {
        this.iPopShow = iPopShow;
    }

    /**
     * The width the gift takes on screen, measured if it has not been laid out yet.
     */
    public int getViewWidth() {
        // A laid-out view reports its real width. Before layout the width is 0, so the view
        // measures itself unconstrained, and the result includes the bubble only if it is visible
        // at that moment.
        if (getWidth() > 0) {
            return getWidth();
        }
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        return getMeasuredWidth();
    }

    public void setGradientColors(int[] colors) {
        bubbleBackground.setColors(colors);
    }

    /**
     * An empty text hides the bubble; a colour that does not parse keeps white.
     */
    public void setBubbleText(String text, String color) {
        if (TextUtils.isEmpty(text)) {
            bubbleView.setVisibility(GONE);
            return;
        }
        bubbleView.setText(text);
        // An empty colour leaves the text colour from the previous call, not white.
        if (!TextUtils.isEmpty(color)) {
            try {
                bubbleView.setTextColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                bubbleView.setTextColor(Color.WHITE);
            }
        }
        bubbleView.setVisibility(VISIBLE);
    }

    public void setGiftIcon(String url) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(getContext()).load(url).into(iconView);
        }
    }

    /**
     * The bubble text stays for the given seconds and then folds away, leaving the icon; 0 or less
     * folds it away at once.
     */
    public void setTimeOut(int seconds) {
        // Cancelling first keeps a single pending fold, so a new timeout replaces an older one.
        // The long multiplication turns 3 seconds into 3000 ms without int overflow.
        handler.removeCallbacks(hideBubble);
        if (seconds <= 0) {
            hideBubble.run();
        } else {
            handler.postDelayed(hideBubble, seconds * 1000L);
        }
    }

    /**
     * Folds the bubble now.
     */
    public void hideBubble() {
        handler.removeCallbacks(hideBubble);
        hideBubble.run();
    }

    /**
     * Stops the pending fold and lets go of the popup.
     */
    public void release() {
        handler.removeCallbacks(hideBubble);
        iPopShow = null;
    }

    @Override
    public void onClick(View v) {
        if (iPopShow != null) {
            iPopShow.onGiftStateChanged(true);
        }
    }
}
