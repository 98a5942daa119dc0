/*
 * The companion holds map SDK state for the whole process. initSdk sets the middleware's country
 * range from the type, initialises it with the application context and records the type; both
 * properties are readable everywhere but set only there.
 */
package com.zallerex.infrastructure.map

import com.baidu.middleware.GeoCountry
import com.baidu.middleware.GeoRange
import com.baidu.middleware.MidInitializer
import com.zallerex.android.app.AppContext

/**
 * The base of the map adapters of each SDK; its companion initialises the map SDK of a type
 * before a map, a search or a watcher of that type is made.
 */
abstract class BaseMapController {
    companion object {
        @JvmStatic
        var isSDKInitialized = false
            private set

        /**
         * The type the SDK was last initialised for; null before the first initSdk.
         */
        @JvmStatic
        var initializedType: ImplementationType? = null
            private set

        /**
         * Baidu and Tencent search within China, Google abroad; the middleware is initialised for
         * the app.
         */
        @JvmStatic
        fun initSdk(type: ImplementationType) {
            // Only GOOGLE selects ABOARD; BAIDU and TENCENT both select CHINA.
            GeoRange.setCountry(if (type == ImplementationType.GOOGLE) GeoCountry.ABOARD else GeoCountry.CHINA)
            MidInitializer.initialize(AppContext.get())
            initializedType = type
            // Each call initialises again; the flag never goes back to false, while
            // initializedType follows the latest call.
            isSDKInitialized = true
        }
    }
}
