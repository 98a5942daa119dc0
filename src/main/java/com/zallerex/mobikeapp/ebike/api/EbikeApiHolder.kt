/*
 * Holds one shared EBikeApi, created on first access and reused by every later caller.
 */
package com.zallerex.mobikeapp.ebike.api

val ebikeApi: EBikeApi by lazy { EBikeApi() }
