package com.zallerex.android.app

import android.content.pm.ApplicationInfo

/**
 * Whether the running app is a debuggable build.
 */
fun isDebugMode(): Boolean =
  (AppContext.get().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
