/*
 * Deprecated marker interface that declares no methods.
 */
package com.meituan.snare;

@Deprecated
public interface LegacyMarker {
}
