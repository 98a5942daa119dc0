/*
 * Formats a digit string into groups of three separated by spaces, after cutting it to 15
 * characters. It also supplies the GroupedPhoneTextWatcher that applies this format while the user
 * types.
 */
package com.meituan.passport.country.phonecontroler;

import android.text.TextWatcher;
import android.widget.EditText;

import com.meituan.passport.country.textwatcher.GroupedPhoneTextWatcher;

public class GroupedPhoneFormatter implements PhoneFormatter {
    @Override
    public TextWatcher createTextWatcher(EditText editText) {
        return new GroupedPhoneTextWatcher(editText, this);
    }

    @Override
    public String format(String phoneText) {
        //truncate
        if (phoneText.length() > getDigitLimit()) {
            phoneText = phoneText.substring(0, getDigitLimit());
        }
        //insert
        int insertIndex = phoneText.length() / 3;
        if (phoneText.length() % 3 == 0) {
            insertIndex--;
        }
        StringBuilder sb = new StringBuilder(phoneText);
        // Inserting at the rightmost gap first keeps the lower indices valid: "1234567" becomes
        // "123456 7" and then "123 456 7".
        for (int i = insertIndex; i > 0; i--) {
            sb.insert(i * 3, ' ');
        }
        return sb.toString();
    }

    @Override
    public int getMaxLength() {
        return 5;
    }

    public int getDigitLimit() {
        return 15;
    }
}
