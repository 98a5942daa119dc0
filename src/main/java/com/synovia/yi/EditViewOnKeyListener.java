/*
 * Key listener for the message box that removes a whole trailing "@name " mention with a single
 * backspace. It also drops the newest entry from the shared mention list, and lets every other key
 * be handled normally.
 */
package com.synovia.yi;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.LinkedList;

public class EditViewOnKeyListener implements View.OnKeyListener {

    private Activity activity;
    private LinkedList<String> atList;
    private EditText et_input_message;
    private Button btn_send_message;

    public EditViewOnKeyListener(Activity activity, Button btn_send_message, LinkedList<String> atList) {
        this.activity = activity;
        this.atList = atList;
        this.btn_send_message = btn_send_message;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        if (v instanceof EditText) {
            et_input_message = (EditText) v;
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                int index = et_input_message.getSelectionStart();//获取光标所在位置
                String text = et_input_message.getText().toString();
                // text.substring(index - 1) equals " " only when the cursor sits at the very end,
                // right after a trailing space. For example, in "hi @bob " with the cursor at 8,
                // atIndex is 3 and "@bob" has no space, so delete(3, 8) leaves "hi ".
                if (index > 0 && " ".equals(text.substring(index - 1))) {
                    int atIndex = text.lastIndexOf("@");
                    // If a space appears between the last "@" and the trailing space, that space
                    // does not end a mention, so the normal backspace runs.
                    if (atIndex == -1 || text.substring(atIndex, index - 1).contains(" ")) {
                        return false;
                    }
                    et_input_message.getText().delete(atIndex, index);
                    String atText = et_input_message.getText().toString();
                    if (!AppTools.isEmptyString(atText) && atText.contains("@")) {
                        et_input_message.setText(atText);
                        et_input_message.setSelection(et_input_message.getText().length());
                    }
                    // Removes the newest mention entry, which matches removing only the last "@"
                    // in the text.
                    if (atList != null && atList.size() > 0) {
                        atList.removeLast();
                    }
                    // Returning true consumes the key, so the default backspace does not delete a
                    // further character.
                    return true;
                }
            }else if (keyCode == KeyEvent.KEYCODE_ENTER){
                if (event.getAction() == KeyEvent.ACTION_DOWN){
                }
            }
        }
        return false;
    }
}
