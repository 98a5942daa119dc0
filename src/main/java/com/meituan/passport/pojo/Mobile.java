/*
 * Holds a phone number with its country code; the no-argument constructor leaves both null for
 * later assignment.
 */
package com.meituan.passport.pojo;

import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class Mobile {

    public String number;
    public String countryCode;

    public Mobile() {
    }

    public Mobile(String number, String countryCode) {
        this.number = number;
        this.countryCode = countryCode;
    }
}
