/*
 * A web activity for a single message. It is launched by an implicit VIEW intent on a custom URI
 * that carries the serialized MessageItem. handleIntent copies the item's title and link into
 * intentParams after the parent's handling. onStart reports an open-page action to AdxTracker
 * whenever an item was received.
 */
package com.zallerex.mobikeapp.web

import android.content.Intent
import android.net.Uri
import com.zallerex.common.proto.FrontEnd
import com.zallerex.mobikeapp.adx.AdxTracker
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.http.MessageItem

class MessageDetailActivity : AndroidWebActivity() {

    companion object MessageDetailLauncher {
        private val EXTRA_INFO = "com.zallerex.mobikeapp.web.info"

        fun getExtraKey(): String {
            return EXTRA_INFO
        }

        fun createIntent(data: MessageItem): Intent {
            // An implicit intent, so it resolves through whichever component declares this URI.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("zallerex://home/message"))
            intent.putExtra(getExtraKey(), data)
            return intent
        }

    }


    private var messageItem: MessageItem? = null
    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)
        try {
            val extra = intent?.getSerializableExtra(EXTRA_INFO)
            // A missing extra, or one of another type, leaves the title and URL as the parent set
            // them.
            if (extra != null && extra is MessageItem) {
                messageItem = extra
                intentParams?.let { it.title = messageItem?.title }
                intentParams?.let { it.url = messageItem?.link }
            }
            // Applied whether or not an item was found.
            intentParams?.run { backOrFinish = true }
        } catch (e: Exception) {
        }

    }

    override fun onStart() {
        super.onStart()
        // Reported on every start, so returning to this activity reports again.
        if (messageItem != null) {
            AdxTracker.reportAdxRecordAction(Placement.Drawer, messageItem?.recordInfo, FrontEnd.ActionType.OPEN_PAGE, FrontEnd.PageName.MY_INFO_PAGE, FrontEnd.EntityType.CARD, FrontEnd.BizType.ZALLEREX_APP)
        }
    }
}
