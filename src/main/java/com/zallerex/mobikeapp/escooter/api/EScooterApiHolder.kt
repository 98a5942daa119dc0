/*
 * Holds one EScooterApi, created on first access through Kotlin's synchronized lazy.
 */
package com.zallerex.mobikeapp.escooter.api

val escooterApi: EScooterApi by lazy { EScooterApi() }
