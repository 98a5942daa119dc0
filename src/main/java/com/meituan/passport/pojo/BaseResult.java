/*
 * Wraps a typed payload; success() is true only when status equals 1.
 */
package com.meituan.passport.pojo;

import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class BaseResult<T> {

    public T data;
    private int status;

    public boolean success() {
        return status == 1;
    }
}
