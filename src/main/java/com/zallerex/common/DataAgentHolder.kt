package com.zallerex.common

/**
 * Single process-wide agent, created on first access; callers still need init before use.
 */
val dataAgent: MoDataAgent by lazy { MoDataAgent() }
