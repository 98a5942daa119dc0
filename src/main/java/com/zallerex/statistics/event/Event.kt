/*
 * Plain mutable event record shared by the store and the uploader.
 */
package com.zallerex.statistics.event

open class Event {
    var id: Long = 0
    var name: String = ""
    var data: ByteArray? = null
    var uploaded: Boolean = false
}
