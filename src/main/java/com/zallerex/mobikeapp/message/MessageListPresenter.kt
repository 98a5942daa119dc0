/*
 * Drives a pull-to-refresh message list. A top swipe replaces the view model's messages with a
 * fresh page from MessageRepository, and a bottom swipe appends the next page. Both hand what they
 * receive to the view model through dispatchMessages. The SwipyRefreshLayout spinner is switched
 * on when a request is subscribed and off on success or error. A read map is taken from
 * MessageReadStore when the presenter is built, and saveReadState writes it back;
 * MyMessagesActivity calls saveReadState on each pause.
 */
package com.zallerex.mobikeapp.message

import android.content.Context
import android.os.Looper
import android.view.View
import com.zallerex.common.proto.FrontEnd
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.adx.AdxTracker
import com.zallerex.mobikeapp.message.adapter.MessageListAdapter
import com.zallerex.mobikeapp.message.presentation.MessageListViewModel
import com.zallerex.mobikeapp.model.utils.AppPreferences
import com.zallerex.mobikeapp.model.utils.NetworkUtils
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.engine.MessageReadStore
import com.zallerex.modeladx.engine.MessageRepository
import com.zallerex.modeladx.http.MessageItem
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import timber.log.Timber

class MessageListPresenter(
        val viewModel: MessageListViewModel,
        private val adapter: MessageListAdapter,
        private val swipyRefreshLayout: SwipyRefreshLayout,
        private val context: Context) {

    /**
     * Fetched once at construction; saveReadState stores this same object back to MessageReadStore
     * rather than reading it again.
     */
    private var readMap = MessageReadStore.getInstance().getReadMap()

    private val repository = MessageRepository()

    /**
     * TOP reloads from the start and BOTTOM pages further; any other direction does nothing.
     */
    fun onRefresh(direction: SwipyRefreshLayoutDirection) {
        when (direction) {
            SwipyRefreshLayoutDirection.TOP -> refresh()
            SwipyRefreshLayoutDirection.BOTTOM -> loadMore()
            else -> {
                //do nth
            }
        }
    }

    /**
     * Returns the largest startTime in the list, or 0 for null or empty input; for example, start
     * times 5, 12 and 9 give 12. The running maximum starts at 0, so a list whose times are all
     * zero or negative also gives 0.
     */
    private fun maxStartTime(list: List<MessageItem>?): Long {
        if (list == null || list.size == 0) return 0L
        var maxStartTime = 0L
        for (item in list) {
            // Destructuring takes only the seventh component of MessageItem, named startTime here.
            val (_, _, _, _, _, _, startTime) = item

            if (startTime > maxStartTime) {
                maxStartTime = startTime
            }
        }
        return maxStartTime
    }

    fun refresh() {
        // With no network, no request is made and a toast is shown; the spinner is not changed on
        // this path.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showToast(R.string.zallerex_network_unavailable)
            return
        }

        repository.refreshMessages()
                .doOnSubscribe {
                    // doOnSubscribe runs as subscribe is called, so the spinner and the REQUEST
                    // tracking event come before any response.
                    swipyRefreshLayout.isRefreshing = true
                    AdxTracker.reportAdxRecordAction(Placement.Drawer, null, FrontEnd.ActionType.REQUEST, FrontEnd.PageName.MY_INFO_PAGE, FrontEnd.EntityType.CARD, FrontEnd.BizType.ZALLEREX_APP)
                }
                .subscribe({ dataList ->
                    swipyRefreshLayout.isRefreshing = false
                    // A null or empty result leaves the current list on screen and the stored
                    // preferences untouched.
                    if (!dataList.isNullOrEmpty()) {
                        // Clear then addAll turns a refresh into a full replacement of the same
                        // list object the adapter was built on.
                        viewModel.messages.clear()
                        viewModel.messages.addAll(dataList)
                        // notify message center ui
                        dispatchMessages(viewModel, dataList)
                        // The stored count is removed and the newest start time is saved only
                        // after a non-empty refresh.
                        AppPreferences.getInstance().remove("com.zallerex.message.center.count")
                        val maxTime = maxStartTime(dataList)
                        AppPreferences.getInstance().putLong("com.zallerex.message.newest.time", maxTime).apply()
                    }
                }, {
                    swipyRefreshLayout.isRefreshing = false
                    Timber.i(it)
                })
    }

    private fun loadMore() {
        // If no list has been published yet there is nothing to page from, so it returns at once.
        val msgList = viewModel.messageLiveData.value ?: return
        // An empty list or a visible empty view means no further page is requested; only the
        // spinner started by the bottom swipe is stopped.
        if (msgList.isEmpty() || adapter.emptyView.visibility == View.VISIBLE) {
            swipyRefreshLayout.isRefreshing = false
        } else {
            // only page further once a full first page is loaded
            if (viewModel.messages.size < 10) {
                swipyRefreshLayout.isRefreshing = false
                return
            }
            // The new page is appended to viewModel.messages, but dispatchMessages receives only
            // this page.
            repository.loadMoreMessages()
                    .doOnSubscribe { swipyRefreshLayout.isRefreshing = true }
                    .subscribe({ dataList ->
                        swipyRefreshLayout.isRefreshing = false
                        if (dataList.isNullOrEmpty()) return@subscribe
                        viewModel.messages.addAll(dataList)
                        dispatchMessages(viewModel, dataList)
                    }, {
                        swipyRefreshLayout.isRefreshing = false
                        Timber.i(it)
                    })
        }
    }

    /**
     * The check compares the calling thread's looper with the main looper; a thread without a
     * looper gets null from myLooper and so takes the post path.
     */
    fun dispatchMessages(viewModel: MessageListViewModel, dataList: List<MessageItem>) {
        // publishMessages is used on the main thread and postMessages elsewhere, because the
        // subscribe callbacks may run on either thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            viewModel.publishMessages(dataList)
        } else {
            viewModel.postMessages(dataList)
        }
    }

    fun saveReadState() {
        val s = MessageReadStore.getInstance()
        s.saveReadMap(readMap)
    }
}
