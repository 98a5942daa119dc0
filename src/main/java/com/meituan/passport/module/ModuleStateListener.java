/*
 * Callback told when a module switches between loading and not loading.
 */
package com.meituan.passport.module;

import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface ModuleStateListener {
    void onStateChanged(boolean isLoading);
}
