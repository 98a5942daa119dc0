@file:JvmName("ApiHubAccess")

package com.zallerex.mobikeapp.api

/**
 * The app's one [ApiHub], the one that [ApiHubHolder] holds.
 */
val api: ApiHub
    get() = ApiHubHolder.getInstance()
