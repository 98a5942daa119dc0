/*
 * Fragment base that turns lifecycle, hidden-state and visibility-hint changes into paired
 * page-view and page-disappear reports. A page counts as shown only when resumed, not hidden and
 * hinted visible. Entering that state sets isFragmentShow, writes a page-view statistic when cid
 * is set and calls onUserVisible. Leaving it clears the flag, calls onPageHidden and writes a
 * disappear. firstShowPending makes onUserVisible receive true only once per attachment.
 */
package com.zallerex.mobikeapp.app

import android.os.Bundle
import android.view.View
import com.meituan.android.common.statistics.Statistics

abstract class ZallerexLazyFragment : ZallerexFragment() {

    /**
     * view 是否创建好
     */
    var isViewCreated = false
        private set

    /**
     * 首次可见通知，onDetach 后重置为true
     */
    private var firstShowPending = true

    /**
     * Called on every transition to shown; firstShow is true only for the first one after attach.
     */
    abstract fun onUserVisible(firstShow: Boolean)

    abstract fun onPageHidden()

    private fun reportPageDisappear() {
        isFragmentShow = false
        onPageHidden()
        // Without a cid the statistics write is skipped, but the flag and onPageHidden still run.
        cid?.also {
            Statistics.getChannel().writePageDisappear(pageInfo, it, transferActivityMap(pageMap))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewCreated = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isViewCreated = false
    }

    override fun onDetach() {
        super.onDetach()
        // Resetting here means a re-attached fragment reports its next show as a first show again.
        firstShowPending = true
    }

    override fun onResume() {
        super.onResume()
        // A resumed page that is hidden or not hinted visible reports nothing here;
        // onHiddenChanged or setUserVisibleHint reports it once it becomes visible.
        if (userVisibleHint && !isHidden) {
            reportPageView()
        }
    }

    override fun onPause() {
        super.onPause()
        // Uses the same checks as onResume, so only a page that was reported shown reports a
        // disappear on pause.
        if (userVisibleHint && !isHidden) {
            reportPageDisappear()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding reports a disappear; showing again reports a view while resumed and visible to the user.
        if (hidden) {
            reportPageDisappear()
        } else if (isResumed && userVisibleHint) {
            reportPageView()
        }
    }

    // 已 resume 时，可见性变化触发页面显示/隐藏
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before resume the hint is only stored, and onResume reads it later.
        if (isResumed) {
            if (isVisibleToUser) {
                reportPageView()
            } else {
                reportPageDisappear()
            }
        }
    }

    private fun reportPageView() {
        isFragmentShow = true
        cid?.also { Statistics.getChannel().writePageView(pageInfo, it, transferActivityMap(pageMap)) }
        //用户可见
        if (firstShowPending) {
            firstShowPending = false
            onUserVisible(true)
        } else {
            onUserVisible(false)
        }
    }
}
