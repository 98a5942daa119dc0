/*
 * Base for the phone watchers: it holds the EditText they rewrite and the PhoneFormatter whose
 * output they write back, both set once in the constructor.
 */
package com.meituan.passport.country.textwatcher;

import android.text.TextWatcher;
import android.widget.EditText;

import com.meituan.passport.country.phonecontroler.PhoneFormatter;

public abstract class PhoneTextWatcher implements TextWatcher {
    protected EditText editText;
    protected PhoneFormatter formatter;
    public PhoneTextWatcher(EditText editText, PhoneFormatter formatter) {
        this.editText = editText;
        this.formatter = formatter;
    }
}
