/*
 * Adds to the AppCompat input field one setter that loads a stored number. The constructors only
 * forward, so the field inflates from XML like its parent.
 */
package com.zallerex.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * An input field for an identity number that can be filled in from a stored number, with the
 * cursor placed after it.
 */
public class RichEditText extends AppCompatEditText {

    public RichEditText(Context context) {
        super(context);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the number, without spaces, and moves the cursor to its end. */
    public void setTextNumber(String number) {
        // Null and empty both become an empty string, and every plain space is dropped, so "12 34"
        // shows as "1234".
        String text = TextUtils.isEmpty(number) ? "" : number.replace(" ", "");
        setText(text);
        // Uses the stripped length, so the cursor lands right after the shown text.
        setSelection(text.length());
    }
}
