/*
 * Contract for one phone number style: a watcher that reformats an EditText live, the formatting
 * rule itself, and a length value.
 */
package com.meituan.passport.country.phonecontroler;

import android.text.TextWatcher;
import android.widget.EditText;

public interface PhoneFormatter {
    TextWatcher createTextWatcher(EditText editText);

    String format(String text);

    int getMaxLength();
}
