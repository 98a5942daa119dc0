/*
 * Stateless static helpers; each reads sizes and colours from the context or view it is given, so
 * results follow that context's display and theme.
 */
package com.meituan.passport.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Sizes, theme colours and the soft keyboard for the passport views.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        // Adds 0.5 before the int cast to round to the nearest pixel: 3dp at density 1.5 is 4.5,
        // plus 0.5 is 5.0, giving 5 px rather than 4.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * The colour that the context's theme gives the attribute, black when the theme has none.
     */
    public static int getAttrColor(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getColor(0, 0xFF000000);
        } finally {
            // Recycled in finally, so the TypedArray is released even if getColor throws.
            array.recycle();
        }
    }

    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // Uses the view's window token, so the view must be attached to the window whose
            // keyboard should close.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the hint at its own size (in dp), whatever size the typed text has.
     */
    public static void setHint(EditText editText, String hint, int sizeDp) {
        if (editText == null || hint == null) {
            return;
        }
        SpannableString text = new SpannableString(hint);
        // The true flag makes sizeDp a dp value, and the span covers the whole hint, so every hint
        // character gets that size.
        text.setSpan(new AbsoluteSizeSpan(sizeDp, true), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        editText.setHint(text);
    }
}
