/*
 * Debug checker that always reports debugging as disabled.
 */
package com.sankuai.meituan.android.knb.impl;

import com.sankuai.meituan.android.knb.KnbManager;

public final class DefaultFlagProvider implements KnbManager.DebugChecker {
  @Override
  public boolean isDebugEnabled() {
    return false;
  }
}
