/*
 * Singleton function object that returns a new DeferredSingle of Boolean on every call.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.zallerex.rxjava.DeferredSingle

object MainTabActivityBooleanSubjectFactory : () -> DeferredSingle<Boolean> {
    override fun invoke() = createSubject()
    private fun createSubject() = DeferredSingle<Boolean>()
}
