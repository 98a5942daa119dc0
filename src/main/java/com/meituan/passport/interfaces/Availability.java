/*
 * A single check of whether an implementer can be used right now.
 */
package com.meituan.passport.interfaces;

public interface Availability {
    boolean isAvailable();
}
