/*
 * Shows the signed-in user's message list. onCreate gets MessageListViewModel, binds the layout,
 * and builds a MessageListAdapter over the view model's messages list plus a MessageListPresenter.
 * It then loads messages at once if the user is logged in, or starts login with request code 1;
 * onActivityResult refreshes after a successful login or finishes the activity. Tapping an item
 * reports a click, marks it read and, when the item has a link, sends the link through
 * LinkDispatcher; the resulting Intent is tagged and may carry a rebuilt MessageItem before it is
 * started. Read state is saved on every pause, and a page browse event is sent on stop.
 */
package com.zallerex.mobikeapp.message.activity

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.databinding.DataBindingUtil
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import com.zallerex.common.proto.FrontEnd
import com.zallerex.common.util.IntentUtils
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.adx.AdxTracker
import com.zallerex.mobikeapp.api.ApiManager
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.databinding.MessageListBinding
import com.zallerex.mobikeapp.event.sendPageBrowse
import com.zallerex.mobikeapp.linkdispatch.LinkDispatcher
import com.zallerex.mobikeapp.message.MessageListPresenter
import com.zallerex.mobikeapp.message.adapter.MessageListAdapter
import com.zallerex.mobikeapp.message.presentation.MessageListViewModel
import com.zallerex.mobikeapp.util.StatisticsReporter
import com.zallerex.mobikeapp.util.UrlHelper
import com.zallerex.mobikeapp.web.MessageDetailActivity
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.http.MessageItem
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.io.Serializable
import zallerex.android.common.services.ServiceLocator

class MyMessagesActivity : ZallerexActivity() {

    private lateinit var binding: MessageListBinding
    private lateinit var adapter: MessageListAdapter
    private lateinit var messageListViewModel: MessageListViewModel

    companion object {}

    override val cid: String get() = "c_mobaidanche_MESSAGELIST_PAGE"

    /**
     * Built on each access, so the user id is read when the map is requested.
     */
    override val pageMap: Map<String, Any?> get() {
        return mapOf("userid" to ServiceLocator.getInstance().accountService.getUserId(),
                "action_type" to "OPEN_PAGE",
                "isMigrate" to "1")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ViewModelProviders scopes the view model to this activity, so its messages outlive
        // configuration changes.
        messageListViewModel = ViewModelProviders.of(this).get(MessageListViewModel::class.java)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_my_messages)
        // Setting a lifecycle owner lets LiveData expressions in the layout update the views.
        binding.setLifecycleOwner(this)

        // The adapter and the presenter share this one mutable list, so the presenter's clear and
        // addAll change what the adapter shows.
        val messages = messageListViewModel.messages
        adapter = MessageListAdapter(messages, itemClickHandler)
        // The presenter is held by the binding; the rest of the activity reaches it through
        // binding.presenter.
        binding.presenter = MessageListPresenter(messageListViewModel, adapter, binding.refreshLayout, this)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter

        if (ServiceLocator.getInstance().accountService.isLoggedIn()) {
            binding.presenter?.refresh()
        } else {
            // Request code 1 ties this login to the matching branch in onActivityResult.
            ServiceLocator.getInstance().accountService.login(this@MyMessagesActivity, 1)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only the login request is handled; if the user is still logged out afterwards, the
            // screen closes instead of showing an empty list.
            1 -> {
                if (ApiManager.getInstance().userSession.isLoggedIn) {
                    binding.presenter?.refresh()
                } else {
                    finish()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Saving on every pause keeps the read map stored even if the activity is never resumed.
        binding.presenter?.saveReadState()
    }

    override fun onStop() {
        super.onStop()
        sendPageBrowse(FrontEnd.PageName.MESSAGELIST_PAGE)
    }

    /**
     * Indexes viewModel.messages with the adapter position, so adapter positions must line up with
     * that list.
     */
    private val itemClickHandler = { position: Int ->
        val msg = messageListViewModel.messages[position]
        AdxTracker.reportAdxRecordAction(Placement.Drawer, msg.recordInfo, FrontEnd.ActionType.CLICK, FrontEnd.PageName.MY_INFO_PAGE, FrontEnd.EntityType.CARD, FrontEnd.BizType.ZALLEREX_APP)
        val code = String.format("message_detail_%s_click", msg.messageId)
        StatisticsReporter.getInstance().postEvent(code)
        if (adapter.markAsRead(msg.messageId)) {
            // Redraws only when markAsRead reports a change, so the read mark shows right away.
            adapter.notifyDataSetChanged()
        }
        if (!TextUtils.isEmpty(msg.link)) {
            // Messages without a link only redraw the list.
            handleMessageLink(msg)
        } else {
            adapter.notifyDataSetChanged()
        }
    }

    private fun handleMessageLink(msg: MessageItem) {
        LinkDispatcher.dispatch(msg.link,
                intentFactory = { _, _ -> Intent(Intent.ACTION_VIEW, Uri.parse("zallerex://home/message")) }).map(FromMessageMarker).map(MessageDetailIntentMapper(msg)).subscribe({
            // The Intent is started only when the result code is 0 and some activity can resolve
            // it; otherwise the tap ends here.
            if (it.code == 0) {
                if (IntentUtils.canResolveIntent(this@MyMessagesActivity, it.intent)) {
                    startActivity(it.intent)
                }
            }
        }, IgnoreErrorConsumer)
    }

    /**
     * Given as the error consumer, so any failure in the link chain is dropped with no message to
     * the user.
     */
    private object IgnoreErrorConsumer : Consumer<Throwable> {

        override fun accept(t: Throwable?) {

        }
    }

    /**
     * On code 0, adds isFromMessage=true to the Intent; a null intent is skipped by the safe call,
     * and the same result object is returned.
     */
    private object FromMessageMarker : Function<LinkDispatcher.LinkDisposeResult, LinkDispatcher.LinkDisposeResult> {

        override fun apply(result: LinkDispatcher.LinkDisposeResult): LinkDispatcher.LinkDisposeResult {
            if (result.code == 0) {
                result.intent?.putExtra("isFromMessage", true)
            }
            return result
        }
    }

    private class MessageDetailIntentMapper(private val messageItem: MessageItem) : Function<LinkDispatcher.LinkDisposeResult, LinkDispatcher.LinkDisposeResult> {

        override fun apply(result: LinkDispatcher.LinkDisposeResult): LinkDispatcher.LinkDisposeResult {
            val targetUri = result.intent?.data
            if (targetUri == Uri.parse("zallerex://home/message")) {
                // Every field is copied as is except link, which goes through
                // UrlHelper.withCommonParams, so the item in the list keeps its own link.
                val it = MessageItem(messageId = messageItem.messageId, type = messageItem.type, title = messageItem.title, content = messageItem.content, image = messageItem.image, link = UrlHelper.withCommonParams(messageItem.link, 1, 0, 2, 4), startTime = messageItem.startTime, endTime = messageItem.endTime, redPoint = messageItem.redPoint, recordInfo = messageItem.recordInfo)
                result.intent?.putExtra(MessageDetailActivity.getExtraKey(), it as Serializable)
            }
            return result
        }
    }
}
