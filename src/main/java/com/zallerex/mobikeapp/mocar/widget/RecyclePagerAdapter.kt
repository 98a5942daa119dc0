/*
 * A PagerAdapter that keeps the views of destroyed pages and offers one, with alpha and scale
 * reset, to the subclass's createView when a page is built. Because getItemPosition returns
 * POSITION_NONE, notifyDataSetChanged rebuilds every page, and the kept views make those rebuilds
 * reusable.
 */
package com.zallerex.mobikeapp.mocar.widget

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import java.util.LinkedList

/**
 * 提供复用view的PagerAdapter
 */
abstract class RecyclePagerAdapter : PagerAdapter() {

    private val recycledViews = LinkedList<View>()

    final override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // removeLast makes reuse last-in-first-out; when null is passed, createView must build a
        // new view.
        val recycleView = if (recycledViews.isEmpty()) null else recycledViews.removeLast()
        // 复用前恢复透明度和缩放
        recycleView?.alpha = 1f
        recycleView?.scaleX = 1f
        recycleView?.scaleY = 1f
        val newView = createView(container, recycleView, position)
        container.addView(newView)
        return newView
    }

    final override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view = obj as View
        container.removeView(view)
        recycledViews.addLast(view)
    }

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    final override fun getItemPosition(obj: Any) = POSITION_NONE

    abstract fun createView(container: ViewGroup, recycledView: View?, position: Int): View
}
