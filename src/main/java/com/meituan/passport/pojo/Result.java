/*
 * Holds a response's success and status codes and its token.
 */
package com.meituan.passport.pojo;

import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class Result {

    private int success;
    private int status;
    private String token;

    /**
     * Zero, not one, counts as success here, unlike status().
     */
    public boolean success() {
        return success == 0;
    }

    public boolean status() {
        return status == 1;
    }

    public String getToken() {
        return token;
    }
}
