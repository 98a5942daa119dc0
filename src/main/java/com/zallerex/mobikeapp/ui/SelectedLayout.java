/*
 * A LinearLayout used as a selectable tile. A click flips its selected flag, swaps the background
 * between a gray frame (unselected) and a red frame (selected), and then notifies a
 * SelectionListener. select and deselect set the state directly and do not notify. Any object can
 * be attached, so the caller can tell which item the tile stands for.
 */
package com.zallerex.mobikeapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zallerex.mobikeapp.R;

public class SelectedLayout extends LinearLayout implements View.OnClickListener {
    private boolean selected;
    private SelectionListener selectionListener;
    private Object associatedObject;

    public SelectedLayout(Context context) {
        this(context, null);
    }

    public SelectedLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.drawable.bg_round_gray_frame);
    }

    /**
     * Overloads the View setter: stores the listener and routes the view's own clicks to onClick.
     * onClick calls the listener without a null check, so pass a non-null listener.
     */
    public void setOnClickListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Toggle first so that a listener reading isSelected sees the new state.
        toggle();
        selectionListener.onSelected();
    }

    public void toggle() {
        selected = !selected;
        if (selected) {
            setBackgroundResource(R.drawable.bg_round_red_frame);
        } else {
            setBackgroundResource(R.drawable.bg_round_gray_frame);
        }
    }

    public void select() {
        selected = true;
        setBackgroundResource(R.drawable.bg_round_red_frame);
    }

    public void deselect() {
        selected = false;
        setBackgroundResource(R.drawable.bg_round_gray_frame);
    }

    /**
     * Returns this class's own flag rather than View's selected state, so View.setSelected does
     * not change it.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setAssociatedObject(Object o) {
        associatedObject = o;
    }

    public Object getAssociatedObject() {
        return associatedObject;
    }

    public interface SelectionListener {
        void onSelected();
    }
}
