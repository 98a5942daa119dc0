/*
 * A bottom sheet layout whose maximum pull-open distance can be capped. With manualExpandSize at
 * zero the library's own limit applies. Otherwise the limit is the sheet view's height plus 60dp
 * for each unit of manualExpandSize.
 */
package com.zallerex.mobikeapp.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.zallerex.android.ScreenKt;

public class BottomSheetLayoutExtend extends BottomSheetLayout {

    private int manualExpandSize = 0;

    public BottomSheetLayoutExtend(Context context) {
        super(context);
    }

    public BottomSheetLayoutExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetLayoutExtend(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BottomSheetLayoutExtend(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public void setManualExpandSize(int manualExpandSize) {
        this.manualExpandSize = manualExpandSize;
    }

    @Override
    public float getMaxSheetTranslation() {

        if (manualExpandSize == 0) {
            return super.getMaxSheetTranslation();
        }

        // Example: manualExpandSize 2 with a 400px sheet at density 3 gives 400 + dpToPx(120) =
        // 400 + 360 = 760. A sheet that already fills the layout is capped at the layout height
        // minus top padding.
        return isSheetFullHeight() ?
               getHeight() - getPaddingTop() :
               getSheetView().getHeight() + ScreenKt.dpToPx(60 * manualExpandSize);
    }

    private boolean isSheetFullHeight() {
        // A missing sheet view counts as full height, so the expression above never calls
        // getHeight on null.
        return getSheetView() == null || getSheetView().getHeight() == getHeight();
    }

}
