/*
 * Contract for a component that sets itself up from a Context.
 */
package com.sankuai.meituan.android.knb;

import android.content.Context;

public interface KnbInitializer {

  void init(Context context);
}
