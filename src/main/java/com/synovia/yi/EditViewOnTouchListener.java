/*
 * Touch listener for the message box. On touch down it records the position and time. On touch up
 * it hides the "more" panel in ChatActivity and, unless the touch was a long press, shows the
 * keyboard and moves the chat list selection.
 */
package com.synovia.yi;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.synovia.yi.activity.ChatActivity;

public class EditViewOnTouchListener implements View.OnTouchListener {
    private Activity activity;
    private EditText et_input_message;
    private ListView lv_chat;
    float x = (float) 0.0;
    float y = (float) 0.0;
    long time = 0;

    public EditViewOnTouchListener(Activity activity, ListView lv_chat) {
        this.activity = activity;
        this.lv_chat = lv_chat;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v instanceof EditText) {
            et_input_message = (EditText) v;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = event.getX();
                    y = event.getY();
                    time = event.getEventTime();
                    break;
                case MotionEvent.ACTION_UP:
                    if (activity instanceof ChatActivity) {
                        ((ChatActivity) activity).setMoreGone();
                    }
                    // The up coordinates are passed first and the stored down coordinates second.
                    // Because isLongPressed uses absolute offsets, the order does not matter. 500
                    // ms is the long-press threshold.
                    boolean isLongPress = AppTools.isLongPressed(event.getX(), event.getY(), x, y, time, event.getEventTime(), 500);
                    if (!isLongPress) {
                        boolean isShow = InputMethodUtils.showSoftInput(et_input_message);
                        if (isShow) {
                            lv_chat.setSelection(lv_chat.getBottom());
                        }
                    }
                    break;
            }
        }
        // Returning false lets the EditText still handle the touch itself, for example cursor
        // placement and its long-press menu.
        return false;
    }
}
