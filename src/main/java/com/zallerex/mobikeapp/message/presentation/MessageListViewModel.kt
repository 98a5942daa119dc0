package com.zallerex.mobikeapp.message.presentation

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.j
import com.zallerex.modeladx.http.MessageItem

/**
 * publishMessages and postMessages differ only in which call they make on messageLiveData.
 */
class MessageListViewModel: ViewModel() {

    val messages: List<MessageItem> = ArrayList(0)

    val messageLiveData = j<List<MessageItem>>()

    fun publishMessages(dataList: List<MessageItem>) {
        messageLiveData.setValue(dataList)
    }

    fun postMessages(dataList: List<MessageItem>) { messageLiveData.postValue(dataList)
    }

}
