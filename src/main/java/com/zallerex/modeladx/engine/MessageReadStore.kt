/*
 * Keeps a per-message read flag map, stored as one JSON object string under a single preference
 * key, in step with the server's red-point IDs. fetchRedPoints sends the newest stored time, and
 * each response passes through syncReadKeys, which rewrites the map so its keys match the returned
 * IDs. saveReadMap replaces the map, getReadMap decodes it and countUnread counts its false
 * entries, so all of them reflect the last sync or save. The class has no fields, and one shared
 * instance is exposed through the companion.
 */
package com.zallerex.modeladx.engine

import android.text.TextUtils
import com.zallerex.common.util.buildMap
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.model.utils.AppPreferences
import com.zallerex.mobikeapp.net.network.okhttp.ioRequest
import com.zallerex.modeladx.http.RedPoint4Message
import com.zallerex.modeladx.http.RedPoint4MessageResponse
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.Single
import org.json.JSONException
import org.json.JSONObject

/**
 * desc: 维护消息中心的已读/未读状态数据
 */
class MessageReadStore {

    companion object {
        /**
         * Created eagerly; since all state lives in preferences, any instance would see the same
         * data.
         */
        private val instance = MessageReadStore()

        fun getInstance() = instance
    }

    fun fetchRedPoints(): Single<RedPoint4Message> {
        // 0 is sent when no newest time has been stored yet.
        val newestTime = AppPreferences.getInstance().getLong("com.zallerex.message.newest.time", 0L)
        return api.cacheSingle(api.http.ioRequest(
                "/api/ads-hermes/resource/checkNew",
                buildMap("updateTime", newestTime),
                RedPoint4MessageResponse
        ).map {
            // The sync runs inside map, so the stored read map is rewritten before any subscriber
            // gets the data.
            syncReadKeys(it.data.redPointIds)
            it.data
        }.observeMainSingle())
    }

    /**
     * -> 移除非`source`中的元素
     * -> 本地的键值对关系, 以source中的ID为key为准: 缺省存入值为`false`
     */
    private fun syncReadKeys(source: List<String>) {
        // Example: stored {"a":true,"b":false} with source ["a","c"] becomes {"a":true,"c":false}.
        // b is dropped, a keeps its flag and c starts unread, so countUnread then gives 1.
        val mapJson = AppPreferences.getInstance().getString("com.zallerex.message.read.map", null)
        val jsonObject =
                if (TextUtils.isEmpty(mapJson)) JSONObject()
                else try {
                    JSONObject(mapJson)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    JSONObject()
                }
        // Keys to drop are gathered first and removed after the loop, so the key iterator is not
        // changed while it is in use.
        val keys = jsonObject.keys()
        val removedKeys = hashSetOf<String>()
        while (keys.hasNext()) {
            val key = keys.next()
            var isExist = false
            // An empty key never matches any source ID, so it is always removed.
            if (!TextUtils.isEmpty(key)) {
                for (it in source) when (key) {
                    it -> {
                        isExist = true
                        break
                    }
                }
            }
            if (!isExist) removedKeys.add(key)
        }
        if (removedKeys.size > 0) {
            for (removedKey in removedKeys) jsonObject.remove(removedKey)
            removedKeys.clear()
        }

        for (i in source) {
            if (TextUtils.isEmpty(i)) continue
            // Flags already stored survive the sync, and IDs new to the map default to false.
            val isRead = if (jsonObject.has(i)) jsonObject.optBoolean(i) else false
            try {
                jsonObject.put(i, isRead)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        val storeString = jsonObject.toString()
        AppPreferences.getInstance().putString("com.zallerex.message.read.map", storeString).apply()
    }

    /**
     * A null map leaves the stored value untouched; otherwise the stored map is replaced whole,
     * not merged.
     */
    fun saveReadMap(map: Map<String, Boolean>?) {
        if (map == null) return
        val jsonObject = JSONObject()
        for (i in map.entries) {
            try {
                jsonObject.put(i.key, i.value)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        val serialized = jsonObject.toString()
        AppPreferences.getInstance().putString("com.zallerex.message.read.map", serialized).apply()
    }

    fun getReadMap(): Map<String, Boolean>? {
        val serialized = AppPreferences.getInstance().getString("com.zallerex.message.read.map", null)
        // Returns null when nothing is stored; a stored string that fails to parse gives an empty
        // map instead.
        if (TextUtils.isEmpty(serialized)) return null
        val rtn = HashMap<String, Boolean>(10)
        try {
            val jsonObject = JSONObject(serialized)
            val keyIterator = jsonObject.keys()
            rtn.clear()
            while (keyIterator.hasNext()) {
                val key = keyIterator.next()
                val value = jsonObject.optBoolean(key, false)
                rtn.put(key, value)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return rtn
    }

    fun countUnread(): Int {
        // Logged-out users always get zero, whatever is stored.
        if (!api.userSession.isLoggedIn) return 0
        val mapJson = AppPreferences.getInstance().getString("com.zallerex.message.read.map", null)
        if (TextUtils.isEmpty(mapJson)) return 0
        var rt = 0
        try {
            val jsonObject = JSONObject(mapJson)
            val keyIterator = jsonObject.keys()
            while (keyIterator.hasNext()) {
                val key = keyIterator.next()
                // Any value that optBoolean cannot read as true counts as unread.
                if (!jsonObject.optBoolean(key, false)) {
                    ++rt
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return rt
    }
}
