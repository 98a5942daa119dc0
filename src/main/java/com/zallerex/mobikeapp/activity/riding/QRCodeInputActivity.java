/*
 * A plain screen with one text field. Confirming trims the text and, if anything is left, returns
 * it under the qrcode key with RESULT_OK and closes the screen.
 */
package com.zallerex.mobikeapp.activity.riding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.EditText;

import com.zallerex.mobikeapp.R;

/**
 * Takes a bike code typed by hand and returns it to the caller as "qrcode".
 */
public class QRCodeInputActivity extends AppCompatActivity {

    /**
     * The caller reads the typed code from the result intent under this key.
     */
    public static final String EXTRA_QRCODE = "qrcode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riding_qrcode_input);
        EditText input = findViewById(R.id.qrcode_input);
        findViewById(R.id.qrcode_input_confirm).setOnClickListener(v -> {
            String code = input.getText().toString().trim();
            // The trim happens before the empty check, so input made only of whitespace keeps the
            // screen open and sets no result.
            if (!TextUtils.isEmpty(code)) {
                setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_QRCODE, code));
                finish();
            }
        });
    }
}
