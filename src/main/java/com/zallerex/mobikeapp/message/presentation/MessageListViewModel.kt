package com.zallerex.mobikeapp.message.presentation

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.MutableLiveData
import com.zallerex.modeladx.http.MessageItem

/**
 * publishMessages and postMessages differ only in which call they make on messageLiveData.
 */
class MessageListViewModel: ViewModel() {

    val messages: MutableList<MessageItem> = ArrayList(0)

    val messageLiveData = MutableLiveData<List<MessageItem>>()

    fun publishMessages(dataList: List<MessageItem>) {
        messageLiveData.setValue(dataList)
    }

    fun postMessages(dataList: List<MessageItem>) { messageLiveData.postValue(dataList)
    }

}
