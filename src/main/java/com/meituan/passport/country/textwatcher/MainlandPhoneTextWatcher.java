/*
 * Keeps the EditText in the mainland 3-4-4 layout after each single-character edit. onTextChanged
 * records the edit, and afterTextChanged strips the spaces, reformats through the formatter,
 * writes the text back and repositions the caret.
 */
package com.meituan.passport.country.textwatcher;

import android.text.Editable;
import android.widget.EditText;

import com.meituan.passport.country.phonecontroler.PhoneFormatter;

public class MainlandPhoneTextWatcher extends PhoneTextWatcher {

    //保存当前输入框当前输入的光标的位置
    int start;
    //保存新增的字符个数
    int newCount;
    int beforeCount;
    public MainlandPhoneTextWatcher(EditText editText, PhoneFormatter formatter) {
        super(editText, formatter);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //保存当前输入框当前输入的光标的位置
        this.start = start;
        //保存新增的字符个数
        this.newCount = count;
        //保存替换（如无添加的删除）的字符个数
        this.beforeCount = before;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        /* 先去掉所有的空格,然后将空格添加到合适的位置 */
        String fixedS = s.toString().replace(" ", "");
        // Only one typed or deleted character triggers reformatting. The whole-text edit caused by
        // setText below normally fails this check, so the watcher does not loop.
        if (beforeCount + newCount == 1) {
            /* 光标应该要的位置 */
            int caretPosition = start + newCount;
            // Spaces sit at indexes 3 and 8 of the 3-4-4 layout. A digit typed at either spot ends
            // up after the inserted space, so the caret moves one further: typing at 3 in "123"
            // gives "123 4" with the caret at 5.
            if ((start == 3 || start == 8) && newCount == 1) {
                caretPosition++;
            }
            else if ((start == 4 || start == 9) && beforeCount == 1) {
                // Deleting the digit right after a space, at index 4 or 9, moves the caret back
                // over that space.
                caretPosition--;
            }
            String text = formatter.format(fixedS);
            caretPosition = caretPosition < text.length() ? caretPosition : text.length();
            // 13 is the longest formatted text, 11 digits plus two spaces, which matches the cut
            // in MainlandPhoneFormatter.
            caretPosition = caretPosition > 13 ? 13 : caretPosition;
            editText.setText(text);
            editText.setSelection(caretPosition);
        }
    }
}
