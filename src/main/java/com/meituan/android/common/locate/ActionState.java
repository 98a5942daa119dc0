/*
 * Declares an empty interface with no methods, used only as a type.
 */
package com.meituan.android.common.locate;

public interface ActionState {
}
