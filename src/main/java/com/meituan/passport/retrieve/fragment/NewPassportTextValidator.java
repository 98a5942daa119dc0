/*
 * A stateless PassportEditText.Validator that judges typed text by delegating to
 * InputNewPassportFragment.isInputValid; as it holds no state, the one shared instance from
 * getInstance can serve every field.
 */
package com.meituan.passport.retrieve.fragment;

import android.text.Editable;

import com.meituan.passport.view.PassportEditText;

final class NewPassportTextValidator implements PassportEditText.Validator {
  private static final NewPassportTextValidator INSTANCE = new NewPassportTextValidator();

  private NewPassportTextValidator() {
  }

  public static PassportEditText.Validator getInstance() {
    return INSTANCE;
  }

  @Override
  public boolean validate(Editable text) {
    return com.meituan.passport.retrieve.fragment.InputNewPassportFragment.isInputValid(text);
  }
}
