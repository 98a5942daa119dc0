/*
 * Text watcher that shows the send button while the message box has any text and shows the "more"
 * icon when it is empty.
 */
package com.synovia.yi;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

public class EditViewTextWatchListener implements TextWatcher {
    private Activity activity;
    private ImageView iv_show_more;
    private Button btn_send_message;
    private EditText et_input_message;

    public EditViewTextWatchListener(Activity activity, ImageView iv_show_more,Button btn_send_message,EditText et_input_message) {
        this.activity = activity;
        this.iv_show_more = iv_show_more;
        this.btn_send_message = btn_send_message;
        this.et_input_message = et_input_message;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() >= 1) {
            String text = s.charAt(s.length() - 1) + "";
        }

        // Any content counts, even a single space. Only a length of zero brings the "more" icon
        // back.
        if (s.length() > 0) {
            btn_send_message.setVisibility(View.VISIBLE);
            iv_show_more.setVisibility(View.GONE);
        } else {
            iv_show_more.setVisibility(View.VISIBLE);
            btn_send_message.setVisibility(View.GONE);
        }

    }
}
