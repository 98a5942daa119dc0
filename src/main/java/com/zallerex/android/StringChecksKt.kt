/*
 * Declares checkStringArg, a top-level function taking one String.
 */
package com.zallerex.android

fun checkStringArg(str: String) {
}
