/*
 * Installs its own click listener in the constructor and forwards each click to whatever
 * ClickAction is set at that moment; an outside setOnClickListener call would replace this
 * forwarding.
 */
package com.meituan.passport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.meituan.passport.clickaction.ClickAction;

/**
 * A passport button; a click runs its click action.
 */
public class PassportButton extends Button {
    private ClickAction clickAction;

    public PassportButton(Context context) {
        this(context, null);
    }

    public PassportButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks made before setClickAction, or after setting null, do nothing.
                if (clickAction != null) {
                    clickAction.onClick(view);
                }
            }
        });
    }

    /**
     * Replaces any earlier action; the listener need not be reinstalled, since the constructor's
     * listener reads this field on each click.
     */
    public void setClickAction(ClickAction clickAction) {
        this.clickAction = clickAction;
    }
}
