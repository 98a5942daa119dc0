/*
 * Does nothing when invoked; it is private, so it is visible only in its own file.
 */
package com.zallerex.mobikeapp.pay.activity

private object NoOpAction: () -> Unit {
    override fun invoke() {}
}
