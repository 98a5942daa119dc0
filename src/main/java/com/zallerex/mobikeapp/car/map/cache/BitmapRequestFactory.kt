/*
 * Exposes two map bitmap request builders, one keyed by an integer id and one by a URL with a type
 * and optional margin, each returning a SimpleToggle as its Toggle handle.
 */
package com.zallerex.mobikeapp.car.map.cache

import android.content.Context
import android.graphics.Rect
import com.baidu.middleware.map.BitmapDescriptor
import com.zallerex.mobikeapp.car.map.utils.SimpleToggle
import com.zallerex.mobikeapp.car.map.utils.Toggle

object BitmapRequestFactory {

    fun createRequest(context: Context, id: Int, callback: (BitmapDescriptor) -> Unit): Toggle {
        return SimpleToggle()
    }

    fun createRequestForUrl(context: Context, url: String, type: Int, margin: Rect?, callback: (BitmapDescriptor) -> Unit): Toggle {
        return SimpleToggle()
    }
}
