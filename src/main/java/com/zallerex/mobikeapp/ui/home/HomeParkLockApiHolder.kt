/*
 * Provides one shared HomeParkLockApi, created on first access through Kotlin's thread-safe lazy
 * delegate.
 */
package com.zallerex.mobikeapp.ui.home

val homeParkLockApi by lazy { HomeParkLockApi() }
