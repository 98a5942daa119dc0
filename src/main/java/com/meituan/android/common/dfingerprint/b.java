/*
 * Declares eight argument-free String getters named a through h; every value and its meaning come
 * from the implementation.
 */
package com.meituan.android.common.dfingerprint;

/**
 * What the host app tells the fingerprint and the guard about itself: its app id, user id,
 * channel, union id and the further values the guard reads (a to h).
 */
public interface b {
    String a();

    String b();

    String c();

    String d();

    String e();

    String f();

    String g();

    String h();
}
