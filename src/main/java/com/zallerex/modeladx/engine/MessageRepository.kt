/*
 * Pages through the user's message list with a cursor held in lastMessageId. refreshMessages
 * always requests the first page with an empty cursor and resets the cursor to that page's last
 * message. loadMoreMessages sends the current cursor and moves it forward. A load-more before any
 * refresh sends the same empty cursor as a refresh does.
 */
package com.zallerex.modeladx.engine

import com.zallerex.common.util.MapBuilder
import com.zallerex.mobikeapp.api.ApiInstanceHolder
import com.zallerex.mobikeapp.net.network.okhttp.request
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.http.MessageItem
import com.zallerex.modeladx.http.MyMessageResponse
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.Single

class MessageRepository {

    var lastMessageId = ""

    private fun loadMessages(lastMessageId: String, pageSize: Int): Single<MyMessageResponse> {

        return ApiInstanceHolder.getInstance().cacheSingle(
                ApiInstanceHolder.getInstance().http.request(
                "/api/ads-hermes/resource/myMessageList",
                MapBuilder.buildMap(
                        "businessId", BusinessType.Zallerex.code,
                        "spotId", Placement.MessageLoader.code,
                        "lastMegId", lastMessageId,
                        "pageSize", pageSize
                ),
                MyMessageResponse.Companion
        )
                .observeMainSingle())
    }

    fun refreshMessages(pageSize: Int = 10): Single<List<MessageItem>> =
            loadMessages("", pageSize)
                    .map {
                        // An empty page leaves the cursor unchanged.
                        if (it.messageList.isNotEmpty()) {
                            // A refresh moves the cursor back to the end of the first page.
                            lastMessageId = it.messageList.last().messageId
                        }
                        it.messageList
                    }

    fun loadMoreMessages(pageSize: Int = 10): Single<List<MessageItem>> =
            loadMessages(lastMessageId, pageSize)
                    .map {
                        if (it.messageList.isNotEmpty()) {
                            // The cursor advances only when the page holds a multiple of 10 items,
                            // such as 10 or 20, regardless of pageSize. A page of 7 leaves it in
                            // place, so the next load-more asks from the same point again.
                            if (it.messageList.size % 10 == 0) {
                                lastMessageId = it.messageList.last().messageId
                            }
                        }
                        it.messageList
                    }

}
