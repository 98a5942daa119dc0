/*
 * Limits input to numbers and to a length read from the android:maxLength attribute, which is 6
 * when absent or when the view is built in code. One listener receives onInput on every non-empty
 * change and onComplete once the text fills that length. clear empties the field with no callback,
 * since an empty text is ignored.
 */
package com.zallerex.mobikeapp.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * 短信验证码输入框：输入满位数（android:maxLength，默认 6 位）时回调 onComplete，每次输入回调 onInput
 */
public class VerificationCodeInput extends AppCompatEditText {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_CODE_LENGTH = 6;

    public interface OnCompleteListener {
        void onComplete(String content);

        void onInput(String code);
    }

    private final int codeLength;
    private OnCompleteListener onCompleteListener;

    public VerificationCodeInput(Context context) {
        this(context, null);
    }

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public VerificationCodeInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The same number feeds the length filter and the completion check. The field can never
        // hold more than codeLength, and filling it is always detected.
        codeLength = attrs == null ? DEFAULT_CODE_LENGTH
                : attrs.getAttributeIntValue(ANDROID_NS, "maxLength", DEFAULT_CODE_LENGTH);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onCompleteListener == null || s.length() == 0) {
                    return;
                }
                String code = s.toString();
                onCompleteListener.onInput(code);
                // With the default 6, typing "12345" calls only onInput. The sixth digit calls
                // onInput and then onComplete with "123456".
                if (code.length() == codeLength) {
                    onCompleteListener.onComplete(code);
                }
            }
        });
    }

    /**
     * A listener set after text was entered hears nothing until the next change.
     */
    public void setOnCompleteListener(OnCompleteListener listener) {
        this.onCompleteListener = listener;
    }

    public void clear() {
        setText("");
    }
}
