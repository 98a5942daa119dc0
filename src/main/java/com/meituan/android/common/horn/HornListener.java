/*
 * Defines one callback that HornManager calls with a type's enable flag and config text.
 */
package com.meituan.android.common.horn;

/**
 * Told when the remote config of a type is known: whether the type is switched on (a config
 * exists for it) and the config text.
 */
public interface HornListener {
    void onChanged(boolean enable, String result);
}
