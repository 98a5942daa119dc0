/*
 * Button that, after its first layout, pins its layout width to the width it was given, so later
 * layouts keep that size.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.util.AttributeSet;

public class ConstantWidthButton extends BaseButton {

    private boolean laidOut = false;

    public ConstantWidthButton(Context context) {
        super(context);
    }

    public ConstantWidthButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstantWidthButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut) {
            laidOut = true;
            // Posted rather than run inside onLayout; the new width takes effect on the next
            // layout pass, since nothing here requests one.
            post(this::updateWidth);
        }
    }

    final void updateWidth() {
        getLayoutParams().width = getWidth();
    }
}
