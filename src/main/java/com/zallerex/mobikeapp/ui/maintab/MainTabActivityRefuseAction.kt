/*
 * No-argument function object that, when invoked, records a notice click event tagged
 * REFUSE_BUTTON.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.zallerex.mobikeapp.event.EventReporter

object MainTabActivityRefuseAction : () -> Unit {
    override fun invoke() = reportRefuse()
    private fun reportRefuse() {
        EventReporter.trackNoticeClick("REFUSE_BUTTON")
    }
}
