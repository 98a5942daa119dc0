package com.zallerex.scancenter.scan.exception;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The codes a BleScanException carries.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({BleScanException.FREQUENT, BleScanException.REPEATED, BleScanException.BLUETOOTH_DISALLOW,
        BleScanException.NO_LOCATION_PERMISSION, BleScanException.GPS_DISABLED})
public @interface ErrorCode {
}
