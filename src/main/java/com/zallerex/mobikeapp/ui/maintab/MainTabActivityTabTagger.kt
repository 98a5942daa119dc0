/*
 * Callback over views that numbers tab views in the order they are visited, storing a shared
 * counter's value as each tab's tag.
 */
package com.zallerex.mobikeapp.ui.maintab

import android.view.View
import com.zallerex.infrastructure.basic.TabLayout
import kotlin.jvm.internal.Ref

internal class MainTabActivityTabTagger (private val counter: Ref.IntRef) : (View) -> Unit {
    override fun invoke(view: View) = tagTab(view)

    private fun tagTab(view: View) {
        if (view is TabLayout.TabView) {
            view.tag = counter.element
            // The counter is incremented after tagging, so one starting at 0 gives tabs 0, 1 and
            // 2, and other views leave it unchanged.
            counter.element++
        }
    }
}
