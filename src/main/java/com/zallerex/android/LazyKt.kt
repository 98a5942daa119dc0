/*
 * Builds lazy values without any locking, for single-thread use.
 */
package com.zallerex.android

import kotlin.LazyThreadSafetyMode

fun <T> lazyNoSync(operation: () -> T): Lazy<T> {
    return lazy(LazyThreadSafetyMode.NONE) { operation() }
}
