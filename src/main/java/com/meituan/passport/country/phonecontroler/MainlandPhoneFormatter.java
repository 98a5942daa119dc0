/*
 * Formats a mainland digit string as 3-4-4 groups joined by spaces. It also supplies the
 * MainlandPhoneTextWatcher that reformats the field on each single-character edit.
 */
package com.meituan.passport.country.phonecontroler;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.meituan.passport.country.textwatcher.MainlandPhoneTextWatcher;

public class MainlandPhoneFormatter implements PhoneFormatter {
    @Override
    public TextWatcher createTextWatcher(EditText editText) {
        return new MainlandPhoneTextWatcher(editText, this);
    }

    @Override
    public String format(String phoneText) {
        if (phoneText == null) return "";
        StringBuilder sb = new StringBuilder(phoneText);
        // Null input becomes empty text, and fewer than 4 characters need no space, so the input
        // is returned unchanged.
        if (TextUtils.isEmpty(phoneText) || phoneText.length() < 4) {
            return phoneText;
        }
        /* 当输入的电话号码不少于4位且少于8位的时候 */
        else if (phoneText.length() < 8) {
            return sb.insert(3, ' ').toString();
        }
        /* 当输入的电话号码大于等于8位、小于等于11位的时候 */
        else if (phoneText.length() <= 11) {
            // The second index, 8, already counts the first space: "12345678" becomes "123 45678"
            // and then "123 4567 8".
            return sb.insert(3, ' ').insert(8, ' ').toString();
        }
        /* 超过11位时截断到13个字符（含空格） */
        else {
            // Longer input is grouped the same way and then cut to 13 characters, which is 11
            // digits plus the two spaces, e.g. "123 4567 8901".
            return sb.insert(3, ' ').insert(8, ' ').toString().substring(0, 13);
        }
    }

    @Override
    public int getMaxLength() {
        return 11;
    }
}
