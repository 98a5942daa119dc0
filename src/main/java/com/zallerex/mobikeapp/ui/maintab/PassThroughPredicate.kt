/*
 * Lets a Boolean item through exactly when it is true.
 */
package com.zallerex.mobikeapp.ui.maintab

import io.reactivex.functions.Predicate

internal object PassThroughPredicate : Predicate<Boolean> {
    override fun test(it: Boolean) = it
}
