/*
 * Records one enter or leave event, with its data and update flag.
 */
package com.zallerex.statetree

data class StateTreeChange<out T>(val isEnter: Boolean, val data: T?, val isUpdate: Boolean)
