/*
 * Registration side of the module state mechanism, implemented by ModuleStateManager.
 */
package com.meituan.passport.module;

import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface ModuleStateSource {
    void addListener(ModuleStateListener moduleStateListener);
}
