/*
 * Tells whether a string starts with one of three fixed https prefixes.
 */
package com.zallerex.common.util.extensions

fun String.isOnLine() = startsWith("https://xr") || startsWith("https://beta") || startsWith("https://app2")
