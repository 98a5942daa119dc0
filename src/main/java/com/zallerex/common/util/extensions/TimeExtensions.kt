package com.zallerex.common.util.extensions

/**
 * Milliseconds of wall-clock time since [startMillis], a System.currentTimeMillis() value.
 */
fun millisSince(startMillis: Long): Long = System.currentTimeMillis() - startMillis
