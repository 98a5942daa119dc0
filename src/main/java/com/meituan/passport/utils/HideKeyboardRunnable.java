/*
 * Packages an input method manager and an edit text into a Runnable, so hiding the keyboard can be
 * posted and run later; running it delegates to PortalHandler.hideKeyboard.
 */
package com.meituan.passport.utils;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class HideKeyboardRunnable implements Runnable {

    private final EditText editText;
    private final InputMethodManager inputMethodManager;

    private HideKeyboardRunnable(InputMethodManager inputMethodManager, EditText editText) {
        this.inputMethodManager = inputMethodManager;
        this.editText = editText;
    }

    public static Runnable create(InputMethodManager inputMethodManager, EditText editText) {
        return new HideKeyboardRunnable(inputMethodManager, editText);
    }

    @Override
    public void run() {
        PortalHandler.hideKeyboard(inputMethodManager, editText);
    }
}
