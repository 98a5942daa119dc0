/*
 * Rewrites the EditText into three-digit groups after each single-character edit. onTextChanged
 * records where the edit happened and its size, and afterTextChanged uses that record to reformat
 * the text and place the caret.
 */
package com.meituan.passport.country.textwatcher;

import android.text.Editable;
import android.widget.EditText;

import com.meituan.passport.country.phonecontroler.PhoneFormatter;

public class GroupedPhoneTextWatcher extends PhoneTextWatcher {
    //保存当前输入框当前输入的光标的位置
    int start;
    //保存新增的字符个数
    int newCount;
    /**
     * Characters replaced by the last edit; a value of 1 with newCount 0 means a single deletion.
     */
    int beforeCount;

    public GroupedPhoneTextWatcher(EditText editText, PhoneFormatter formatter) {
        super(editText, formatter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //保存当前输入框当前输入的光标的位置
        this.start = start;
        //保存新增的字符个数
        this.newCount = count;
        this.beforeCount = before;
    }

    @Override
    public void afterTextChanged(Editable s) {
        //remove all spaces.
        String fixedS = s.toString().replace(" ", "");
        // Only single-character typing or deleting is reformatted; pastes and multi-character
        // replacements are left as they are. The setText call below fires this watcher again with
        // the whole old and new text as the edit, which normally fails this check.
        if (beforeCount + newCount == 1) {
            //calculate wanted caret position.
            int caretPosition = start + newCount;
            // In formatted text, positions 3, 7, 11 and so on hold spaces. Typing at one of them
            // pushes the digit past the new space, so the caret moves one further: typing at 3 in
            // "123" gives "123 4" with the caret at 5.
            if (start % 4 == 3 && newCount == 1) {
                caretPosition++;
            } else if (start % 4 == 0 && start != 0 && beforeCount == 1) {
                // Deleting the digit right after a space, at 4, 8 and so on, steps the caret back
                // so it lands before that space.
                caretPosition--;
            }
            String text = formatter.format(fixedS);
            // Clamp so setSelection never points past the new text, for example after the cut to
            // 15 digits.
            caretPosition = caretPosition < text.length() ? caretPosition : text.length();
            editText.setText(text);
            editText.setSelection(caretPosition);
        }
    }
}
