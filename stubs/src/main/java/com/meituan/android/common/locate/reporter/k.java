// Stand-in for the location SDK's reporter (com.meituan.android.common.locate.reporter), a group
// SDK no registry serves: it keeps the user id that location reports are made for, and sends none.
package com.meituan.android.common.locate.reporter;

/**
 * The user the location reporter reports for; "" when signed out.
 */
public final class k {
    private static volatile String userId = "";

    private k() {
    }

    public static void a(String id) {
        userId = id == null ? "" : id;
    }

    public static String a() {
        return userId;
    }
}
