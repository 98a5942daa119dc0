/*
 * Lazily creates one shared MoDataAgent on first getAgent call, then reuses it.
 */
package com.zallerex.common

object DataAgentHolder {
    private val dataAgent: MoDataAgent by lazy { MoDataAgent() }

    fun getAgent(): MoDataAgent = dataAgent
}
