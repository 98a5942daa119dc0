/*
 * Adapts the passport ClickAction interface onto InputNewPassportFragment: every click is handed
 * unchanged to the fragment's onViewClick, which decides per view what to do; build instances
 * through create.
 */
package com.meituan.passport.retrieve.fragment;

import android.view.View;

import com.meituan.passport.clickaction.ClickAction;

final class InputNewPassportClickListener implements ClickAction {
  private final InputNewPassportFragment fragment;

  private InputNewPassportClickListener(InputNewPassportFragment fragment) {
    this.fragment = fragment;
  }

  public static ClickAction create(InputNewPassportFragment fragment) {
    return new InputNewPassportClickListener(fragment);
  }

  @Override
  public void onClick(View v) {
    fragment.onViewClick(v);
  }
}
