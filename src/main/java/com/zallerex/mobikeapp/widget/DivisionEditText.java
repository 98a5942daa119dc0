/*
 * Keeps the field's text in groups of four characters split by single spaces. A text watcher
 * rebuilds the grouping after every edit and puts the cursor at the end. setViewType caps the
 * shown length, spaces included, and getRealText gives the text back without them.
 */
package com.zallerex.mobikeapp.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.zallerex.view.ClearableEditText;

/**
 * 分段输入控件：每4位数字之间插入一个空格（如卡号 "4242 4242 4242 4242"）
 */
public class DivisionEditText extends ClearableEditText {

    private static final int GROUP = 4;

    /**
     * The last grouped text this watcher wrote. A text equal to it is the watcher's own setText
     * coming back, which is skipped so the rebuild does not loop.
     */
    private final StringBuilder formattedText = new StringBuilder();

    public DivisionEditText(Context context) {
        this(context, null);
    }

    public DivisionEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initDivision();
    }

    public DivisionEditText(Context context, AttributeSet attributeSet, int iStyleAttr) {
        super(context, attributeSet, iStyleAttr);
        initDivision();
    }

    private void initDivision() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String original = getText().toString();
                if (!formattedText.toString().equals(original)) {
                    // Old spaces are removed first, so a character typed or deleted mid-group
                    // regroups everything: "42424" becomes "4242 4".
                    String digits = original.replace(" ", "");
                    formattedText.delete(0, formattedText.length());
                    for (int i = 0; i < digits.length(); i++) {
                        if (i > 0 && i % GROUP == 0) {
                            formattedText.append(' ');
                        }
                        formattedText.append(digits.charAt(i));
                    }
                    setText(formattedText);
                    setSelection(formattedText.length());
                }
            }
        });
    }

    /**
     * viewType: 输入框最多显示的字符数（含分隔空格）
     */
    public void setViewType(int viewType) {
        // For example, 16 digits in four groups need 19 characters, because the three spaces are
        // counted.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(viewType)});
    }

    /**
     * 去掉分隔空格后的内容
     */
    public String getRealText() {
        return getText().toString().replace(" ", "").trim();
    }
}
