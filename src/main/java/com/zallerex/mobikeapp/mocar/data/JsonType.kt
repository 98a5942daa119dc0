package com.zallerex.mobikeapp.mocar.data

/**
 * Marks a data class whose companion is its JSON adapter.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.SOURCE)
annotation class JsonType
