/*
 * Shows a text tooltip in a PopupWindow beside an anchor view, with an arrow on the side facing
 * the anchor. The constructor inflates the layout, wires the click handlers and picks the arrow
 * and animation from position, where 0, 1, 2 and 3 place the popup above, below, left of and right
 * of the anchor. show() defers placement to the anchor's message queue, measures the content and
 * opens the window at the computed point. dismiss() and the dismiss listener keep showing in step
 * and stop dismissTimer.
 */
package com.zallerex.infrastructure.theme;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Timer;

public class TipPopup extends ContextWrapper {

    private final PopupWindow popupWindow;

    private final View contentView;

    private final View imageView;

    private final TextView textView;

    private final View anchorView;

    private int position;

    private Timer dismissTimer;

    private android.content.Context context;

    private View.OnClickListener tipClickListener;

    private View.OnClickListener customClickListener = null;

    /**
     * The arrow view pointing at the anchor
     */
    private View tipView;

    /**
     * Set true only inside the runnable posted by show(), so it stays false between calling show()
     * and the popup actually appearing.
     */
    boolean showing = false;

    public TipPopup(final Context context, final View anchorView, final CharSequence text, final int position) {
        super(context);
        this.context = context;
        this.anchorView = anchorView;
        this.position = position;
        popupWindow = new PopupWindow(context);
        // With a null background only the inflated layout, arrow included, is drawn.
        popupWindow.setBackgroundDrawable(null);
        // bring the popup layout up
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_layout, null);
        imageView = contentView.findViewById(R.id.image);

        textView = contentView.findViewById(R.id.text);
        textView.setText(text);
        // Taps on the text go to tipClickListener when one is set and are otherwise ignored.
        textView.setOnClickListener(view -> {
            if (tipClickListener != null) {
                tipClickListener.onClick(view);
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the image dismisses the popup by default; a customClickListener replaces
                // that behaviour entirely.
                if (customClickListener == null) {
                    TipPopup.this.dismiss();
                } else {
                    customClickListener.onClick(view);
                }
            }
        });

        popupWindow.setContentView(contentView);
        popupWindow.setOutsideTouchable(true);

        // Position must be 0 to 3: any other value leaves tipView null and the setVisibility call
        // below throws NullPointerException.
        switch (position) {
            case 0:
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
        }
        tipView.setVisibility(View.VISIBLE);

        // Runs for every dismissal, including ones the window makes on its own, so showing is
        // reset and a pending dismissTimer is cancelled even when dismiss() is not called.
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

    public void show() {
        // Posting defers the work until the anchor's queue runs, by which point it has normally
        // been laid out, so its size and window location are usable in computePosition.
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                computePosition(location);
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                        location[0], location[1]);
                showing = true;
            }
        });
    }

    public void dismiss() {
        popupWindow.dismiss();
        showing = false;
    }

    private void computePosition(int[] point) {
        int[] anchorLocation = new int[2];
        anchorView.getLocationInWindow(anchorLocation);
        Rect anchorRect = new Rect(anchorLocation[0], anchorLocation[1], anchorLocation[0]
                + anchorView.getWidth(), anchorLocation[1] + anchorView.getHeight());

        int displayWidth = anchorView.getResources().getDisplayMetrics().widthPixels;
        int displayHeight = anchorView.getResources().getDisplayMetrics().heightPixels;

        int contentViewWidth = 0;
        int contentViewHeight = 0;

        if (contentView != null) {
            // AT_MOST with the display size lets the content wrap its text without measuring wider
            // or taller than the screen.
            contentView.measure(View.MeasureSpec.makeMeasureSpec(displayWidth,
                    View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(displayHeight,
                    View.MeasureSpec.AT_MOST));
            contentViewHeight = contentView.getMeasuredHeight();
            contentViewWidth = contentView.getMeasuredWidth();
        }

        // Example: anchor at (100, 400) sized 80x40, content 200x60. Position 0 gives x = 140 -
        // 100 = 40, y = 400 - 60 = 340; position 1 keeps x and uses y = 440; position 2 gives x =
        // 100 - 200 = -100, and nothing clamps it to the screen.
        switch (position) {
            case 0:
                point[0] = anchorRect.centerX() - (contentViewWidth / 2);
                point[1] = anchorRect.top - contentViewHeight;
                break;
            case 1:
                point[0] = anchorRect.centerX() - (contentViewWidth / 2);
                point[1] = anchorRect.bottom;
                break;
            case 2:
                point[0] = anchorRect.left - contentViewWidth;
                point[1] = anchorRect.centerY() - contentViewHeight / 2;
                break;
            case 3:
                point[1] = anchorRect.centerY() - contentViewHeight / 2;
                point[0] = anchorRect.right;
                break;
        }
    }
}
