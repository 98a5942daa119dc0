/*
 * One callback with no arguments and no result; implementers put the fallback action in perform.
 */
package com.zallerex.mobikeapp.passport.activity

/**
 * What the login screen does when the step after a sign-in can't go on.
 */
interface ActionCallback {
    fun perform()
}
