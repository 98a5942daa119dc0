/*
 * Receives each LogEntry event and returns Unit without reading or storing it.
 */
package com.zallerex.mobikeapp.util

import com.meituan.zallerex.inter.eventpoint.LogEntry
import com.meituan.zallerex.inter.eventpoint.LogListener

class LogEntryListener : LogListener<LogEntry> {
    override fun onEvent(it: LogEntry) = Unit
}
