/*
 * Built entirely in code. The constructor adds the hidden message view first, so it always sits
 * above the buttons that addButton appends in call order. setMessage and addButton return this for
 * chaining.
 */
package com.meituan.passport.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The content of a passport alert: a message over a column of buttons, one a line, in the order
 * they are added.
 */
public class VerticalButtonDialog extends LinearLayout {
    private final TextView messageView;

    public VerticalButtonDialog(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = dp(16);
        setPadding(padding, padding, padding, dp(8));
        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setVisibility(GONE);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public VerticalButtonDialog setMessage(int resId) {
        return setMessage(getContext().getString(resId));
    }

    public VerticalButtonDialog setMessage(CharSequence message) {
        messageView.setText(message);
        // A null or empty message hides the view, so a dialog with only buttons has no blank gap
        // at the top.
        messageView.setVisibility(message == null || message.length() == 0 ? GONE : VISIBLE);
        return this;
    }

    public VerticalButtonDialog addButton(int textResId, View.OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(textResId);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(0xFF1E88E5);
        button.setOnClickListener(listener);
        // Each button fills the width at a fixed 44dp height; its listener receives the button's
        // TextView.
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
        return this;
    }

    /**
     * Truncates, unlike DensityUtils.dpToPx, which rounds: 16dp at density 1.33 is 21.28 and
     * becomes 21.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
