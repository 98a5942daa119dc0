/*
 * The two account systems a login result can come from.
 */
package com.zallerex.mobikeapp.passport;

import android.support.annotation.Keep;

@Keep
public enum LoginType {
    ZALLEREX,
    MEITUAN;
}
