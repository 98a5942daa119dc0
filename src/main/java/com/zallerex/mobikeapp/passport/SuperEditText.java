/*
 * Single-line edit text with a clear icon at its right edge. The icon is shown when the field
 * gains focus while holding text, or after any edit that leaves text. It is hidden on focus loss
 * or when the text is emptied. A touch released over the icon empties the field. The icon is the
 * right compound drawable from layout, or a default resource, and hiding it means replacing the
 * right drawable with null.
 */
package com.zallerex.mobikeapp.passport;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 *  带清除按钮的文本输入框
 */
public class SuperEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {

    /**
     * Kept even while hidden, because hiding swaps the right drawable to null. onTouchEvent still
     * reads this icon's width for the hit area.
     */
    private Drawable clearIcon;


    public SuperEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SuperEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initClearIcon();
    }

    private void initClearIcon() {
        setSingleLine(true);

        // Index 2 of left, top, right, bottom is the right drawable, so an icon set there in XML
        // is reused as the clear icon.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.iv_clear);
        }

        // setCompoundDrawables draws nothing unless bounds are set, so they are set here once.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);

        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Only the drawable currently shown counts, so taps on the hidden icon's area do not
        // clear.
        Drawable presentDrawable = getCompoundDrawables()[2];
        if (presentDrawable != null &&  event.getAction() == MotionEvent.ACTION_UP) {
            // The hit area is the icon's width just inside the right padding. For example, width
            // 600, padding 20 and icon 48 give a hit for x strictly between 532 and 580.
            boolean hit = (event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth())) && (event.getX() < (getWidth() - getPaddingRight()));
            if(hit) this.setText("");
        }
        // The event always continues to the superclass, so normal editing touch handling still
        // runs after a clear.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * Reads the other three drawables back each time, so only the right one changes.
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the icon whenever text remains, even without focus. For example, a programmatic
        // setText on an unfocused field reveals it.
        setClearIconVisible(s.length() > 0);

    }
}
