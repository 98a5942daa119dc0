package com.zallerex.mobikeapp.message.presentation

import com.zallerex.modeladx.http.MessageItem

/**
 * One message plus whether its title shows the red dot.
 */
class MessageViewModel(val data: MessageItem, val showRedDot: Boolean)
