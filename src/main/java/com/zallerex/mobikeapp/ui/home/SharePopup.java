/*
 * Shows a text popup with a pointing tip beside an anchor view, on one of four sides chosen by the
 * position argument. The constructor inflates the layout, wires clicks and picks the tip and
 * animation; show() measures the content and places it by the anchor, while scheduleShow() uses
 * one Timer to show and later dismiss it on the UI thread. The dismiss listener clears the shared
 * showing flag and cancels dismissTimer whenever the window closes.
 */
package com.zallerex.mobikeapp.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;

import java.util.Timer;
import java.util.TimerTask;

public class SharePopup extends ContextWrapper {
    private final View anchorView;
    private final PopupWindow popupWindow;
    private final View contentView;
    private final View imageView;
    private final TextView textView;
    private View tipView;
    private View.OnClickListener clickListener;
    /**
     * 0 above, 1 below, 2 left, 3 right of the anchor; it picks both the tip view and the
     * placement in computeAnchorLocation.
     */
    private int position;
    private Timer dismissTimer;
    /**
     * Must be an Activity when scheduleShow is used, because the timer tasks cast it to reach
     * runOnUiThread.
     */
    private Context activityContext;
    private View.OnClickListener itemClickListener = null;
    private ImageView iconView;

    public SharePopup(Context context, View anchor, CharSequence text, int p) {
        super(context);
        activityContext = context;
        anchorView = anchor;
        position = p;
        popupWindow = new PopupWindow(context);
        popupWindow.setBackgroundDrawable(null);
        contentView = LayoutInflater.from(context).inflate(R.layout.share_popup_layout, null);
        imageView = contentView.findViewById(R.id.image);
        textView = contentView.findViewById(com.evaluate.R.id.text);
        iconView = contentView.findViewById(R.id.iv_mobean_icon);
        textView.setText(text);
        // The text click forwards to clickListener only when one is set; otherwise it does
        // nothing.
        textView.setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no itemClickListener the image acts as a close button.
                if (itemClickListener == null) {
                    SharePopup.this.dismiss();
                } else {
                    itemClickListener.onClick(v);
                }
            }
        });
        popupWindow.setContentView(contentView);
        popupWindow.setOutsideTouchable(true);

        // The tip points back at the anchor, so a popup above uses the downward tip; only values 0
        // to 3 assign tipView, which is used right after the switch.
        switch (p) {
            case 0:
                //arrowView
                tipView = contentView.findViewById(R.id.popup_tip_down);
                popupWindow.setAnimationStyle(R.style.popup_anim_above);
                break;
            case 1:
                tipView = contentView.findViewById(R.id.popup_tip_up);
                popupWindow.setAnimationStyle(R.style.popup_anim_below);
                break;
            case 2:
                tipView = contentView.findViewById(R.id.popup_tip_right);
                popupWindow.setAnimationStyle(R.style.popup_anim_left);
                break;
            case 3:
                tipView = contentView.findViewById(R.id.popup_tip_left);
                popupWindow.setAnimationStyle(R.style.popup_anim_right);
                break;
            default:
                break;
        }
        tipView.setVisibility(View.VISIBLE);
        // Runs for any dismissal, including outside touches, so the flag is cleared and pending
        // timer tasks are cancelled then too.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showing = false;
                if (dismissTimer != null) {
                    dismissTimer.cancel();
                }
            }
        });
    }

    /**
     * Both tasks share one Timer, which runs them off the UI thread, hence runOnUiThread; for
     * delay 500 and duration 3000 the popup shows at 500 ms and is dismissed at 3500 ms after this
     * call.
     */
    public void scheduleShow(int delay, int duration) {
        dismissTimer = new Timer();
        TimerTask hideTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity) activityContext).runOnUiThread(() -> SharePopup.this.dismiss());
            }
        };
        TimerTask showTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity) activityContext).runOnUiThread(() -> SharePopup.this.show());
            }
        };
        dismissTimer.schedule(showTask, delay);
        dismissTimer.schedule(hideTask, delay + duration);
    }

    public void hideImage() {
        imageView.setVisibility(View.GONE);
    }

    public void hideIcon() {
        iconView.setVisibility(View.GONE);
    }

    boolean showing = false;

    public void show() {
        // Posting to the anchor runs the placement later on the UI thread, when the anchor's
        // location and size are available to computeAnchorLocation.
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                computeAnchorLocation(location);
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1]);
                showing = true;
            }
        });
    }

    public void dismiss() {
        popupWindow.dismiss();
        showing = false;
    }

    /**
     * Fills location with window coordinates for showAtLocation from the anchor's rectangle, the
     * popup's measured size, and an offset chosen by position.
     */
    private void computeAnchorLocation(int[] location) {
        int[] anchorViewLocation = new int[2];
        anchorView.getLocationInWindow(anchorViewLocation);
        Rect anchorRect = new Rect(anchorViewLocation[0], anchorViewLocation[1],
                anchorViewLocation[0] + anchorView.getWidth(),
                anchorViewLocation[1] + anchorView.getHeight());

        int screenWidth = anchorView.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = anchorView.getResources().getDisplayMetrics().heightPixels;
        int contentViewWidth = 0;
        int contentViewHeight = 0;
        if (this.contentView != null) {
            this.contentView.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The popup is not shown yet, so it is measured against at most the screen size to
            // learn its wrap-content width and height.
            this.contentView.measure(
                    View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
            contentViewHeight = this.contentView.getMeasuredHeight();
            contentViewWidth = this.contentView.getMeasuredWidth();
        }
        int xOffset = 0;
        int yOffset = 0;

        switch (this.position) {
            /** the anchor view top midpoint attaches to the popup view bottom midpoint*/
            case 0:
                // Example: anchor at (100, 400) sized 200 by 80 with content 300 by 120 gives x =
                // 200 - 150 = 50 and y = 400 - 120 = 280.
                xOffset = anchorRect.centerX() - contentViewWidth / 2;
                yOffset = anchorRect.top - contentViewHeight;
                break;
            /** the anchor view bottom midpoint attaches to the popup view top midpoint*/
            case 1:
                xOffset = anchorRect.centerX() - contentViewWidth / 2;
                yOffset = anchorRect.bottom;
                break;
            /** the anchor view left midpoint attaches to the popup view right midpoint*/
            case 2:
                xOffset = anchorRect.left - contentViewWidth;
                yOffset = anchorRect.centerY() - contentViewHeight / 2;
                break;
            /** the anchor view right midpoint attaches to the popup view left midpoint*/
            case 3:
                // Same example with position 3: x = 300, the anchor's right edge, and y = 440 - 60
                // = 380.
                xOffset = anchorRect.right;
                yOffset = anchorRect.centerY() - contentViewHeight / 2;
                break;
            default:
                break;
        }
        location[0] = xOffset;
        location[1] = yOffset;
    }
}
