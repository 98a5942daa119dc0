package com.zallerex.mobikeapp.adx

/**
 * One InMobiApi, built on first access under lazy's default synchronized initialization.
 */
val inMobiApi: InMobiApi by lazy { InMobiApi() }
