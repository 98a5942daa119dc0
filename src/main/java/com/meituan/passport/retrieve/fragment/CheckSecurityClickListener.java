/*
 * Adapts a View.OnClickListener onto CheckSecurityFragment: each click is passed unchanged to the
 * fragment's onViewClick, and instances come only from create.
 */
package com.meituan.passport.retrieve.fragment;

import android.view.View;

final class CheckSecurityClickListener implements View.OnClickListener {
  private final CheckSecurityFragment fragment;

  private CheckSecurityClickListener(CheckSecurityFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(CheckSecurityFragment fragment) {
    return new CheckSecurityClickListener(fragment);
  }

  @Override
  public void onClick(View v) {
    fragment.onViewClick(v);
  }
}
