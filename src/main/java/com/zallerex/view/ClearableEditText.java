/*
 * An AppCompatEditText that is its own focus listener and text watcher. Both events call
 * updateClearButton, which puts clearDrawable in the end slot or removes it, and onTouchEvent
 * treats an up-touch over that slot as a clear. A drawable in the end slot is what marks the
 * button as shown.
 */
package com.zallerex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An input field with a clear button at its end: the button shows while the field has focus and
 * text, and a tap on it empties the field.
 */
public class ClearableEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {

    private Drawable clearDrawable;
    private OnFocusChangeListener outerFocusListener;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.editTextStyle);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 2 is the right drawable in left, top, right, bottom order; one set in XML is
        // reused, otherwise the platform close icon is used.
        Drawable end = getCompoundDrawables()[2];
        clearDrawable = end != null ? end : ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        if (clearDrawable != null) {
            int size = (int) getTextSize();
            // setCompoundDrawables uses the drawable's own bounds, so the icon is sized to the
            // text: 42 px text gives a 42 by 42 icon.
            clearDrawable.setBounds(0, 0, size, size);
        }
        // super is called because this class's override only stores an outside listener, and this
        // view's own listener must stay installed.
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
        updateClearButton();
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        // Keeps the caller's listener to run after the button update, instead of replacing this
        // view's own listener.
        outerFocusListener = listener;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateClearButton();
        if (outerFocusListener != null) {
            outerFocusListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawables()[2];
        if (end != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - end.getBounds().width()) {
            // Consumes the up event; the empty text then hides the button through onTextChanged.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateClearButton() {
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the other three drawables; only the end slot changes.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (clearDrawable != null) {
            updateClearButton();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
