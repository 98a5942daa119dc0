/*
 * Adapts the passport ClickAction interface onto InputAccountFragment: each click goes unchanged
 * to the fragment's onViewClick, which decides per view what to do; instances come only from
 * create.
 */
package com.meituan.passport.retrieve.fragment;

import android.view.View;

import com.meituan.passport.clickaction.ClickAction;

final class InputAccountClickListener implements ClickAction {
  private final InputAccountFragment fragment;

  private InputAccountClickListener(InputAccountFragment fragment) {
    this.fragment = fragment;
  }

  public static ClickAction create(InputAccountFragment fragment) {
    return new InputAccountClickListener(fragment);
  }

  @Override
  public void onClick(View v) {
    fragment.onViewClick(v);
  }
}
