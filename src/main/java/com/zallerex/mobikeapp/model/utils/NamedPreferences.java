/*
 * Makes PreferencesBase concrete for a caller-chosen file name. Its two-argument constructor fixes
 * private mode and is visible only within this package.
 */
package com.zallerex.mobikeapp.model.utils;

import android.content.Context;

@Deprecated
public class NamedPreferences extends PreferencesBase {

    NamedPreferences(String name, Context context) {
        super(name, context);
    }

    public NamedPreferences(String name, Context context, int mode) {
        super(name, context, mode);
    }
}
