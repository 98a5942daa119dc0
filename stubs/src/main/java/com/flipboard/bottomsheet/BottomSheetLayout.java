// Stand-in for Flipboard's bottomsheet library (its BottomSheetLayout), which no registry serves:
// a layout that shows one sheet view over its content, raised from the bottom edge.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {

    private View sheetView;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** Shows the view as the sheet, replacing a sheet already shown. */
    public void showSheet(View sheet) {
        if (sheetView != null) {
            removeView(sheetView);
        }
        sheetView = sheet;
        // Flipboard's layout slides the sheet up with an animation and dims the content behind it;
        // here the sheet is added at the bottom at once, with no dim, peek or drag.
        addView(sheet, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Removes the sheet shown, if any. */
    public void dismissSheet() {
        if (sheetView != null) {
            removeView(sheetView);
            sheetView = null;
        }
    }

    public View getSheetView() {
        return sheetView;
    }

    /** How far the sheet may rise: the whole layout for a full-height sheet, else the sheet's height. */
    public float getMaxSheetTranslation() {
        return sheetView == null || sheetView.getHeight() == getHeight()
                ? getHeight() - getPaddingTop() : sheetView.getHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (sheetView != null) {
            sheetView.setTranslationY(sheetView.getHeight() - Math.min(getMaxSheetTranslation(), sheetView.getHeight()));
        }
    }
}
