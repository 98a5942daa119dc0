/*
 * Accessors for three device ids, marked JvmStatic for Java callers. The UUID and the app variant
 * of the Android id take the context from AppContext.get() rather than as a parameter.
 */
package com.zallerex.utils

import android.content.Context
import android.provider.Settings
import com.meituan.android.common.statistics.Statistics
import com.meituan.uuid.GetUUID
import com.zallerex.android.app.AppContext

/**
 * The ids a request, a report or a web page names the device by: the statistics union id, the
 * device's UUID and its Android id.
 */
object DeviceIdSource {

    /** The union id that the statistics key this device by. */
    @JvmStatic
    fun getUnionId(): String = Statistics.getUnionId()

    /** The device's UUID, kept on the device once made. */
    @JvmStatic
    fun getDeviceUnionId(): String? = GetUUID.getInstance().getUUID(AppContext.get())

    /** The system's Android id; "" when it has none. */
    @JvmStatic
    fun getAndroidId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * The same as getAndroidId with the application context, for callers that hold no Context.
     */
    @JvmStatic
    fun getAndroidIdFromApp(): String = getAndroidId(AppContext.get())
}
