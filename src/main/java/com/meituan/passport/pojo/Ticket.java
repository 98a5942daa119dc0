package com.meituan.passport.pojo;

import android.support.annotation.RestrictTo;

/**
 * The passport server's answer to a password reset check; no caller reads its fields yet.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class Ticket {
}
