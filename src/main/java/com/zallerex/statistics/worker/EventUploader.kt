/*
 * Serializes a batch of events, signs the bytes and posts them over HTTP, then reports the batch's
 * outcome through a callback. buildUrl and computeSign are stateless companion helpers. Each
 * uploader builds one OkHttpClient with 30-second timeouts and reuses it for every call. upload
 * runs the request synchronously on the calling thread and passes every event id to the callback
 * once, whether the post succeeded or not.
 */
package com.zallerex.statistics.worker

import android.text.TextUtils
import com.meituan.metrics.traffic.reflection.TrafficReflector
import com.zallerex.common.AppActionStatEvent
import com.zallerex.common.SignUtils
import com.zallerex.lib.event.configure
import com.zallerex.statistics.event.Event
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import timber.log.Timber
import java.util.concurrent.TimeUnit

class EventUploader(private val debug: Boolean) {

    companion object {
        private fun buildUrl(debug: Boolean, bs: ByteArray): String {
            // An empty sign also makes the returned URL empty.
            val sign = computeSign(bs)
            if (TextUtils.isEmpty(sign)) {
                return ""
            }
            return if (debug)
                // debug logs go to the collector that the setting applog.debug.url names, on this machine by default
                String.format("%s/applog/v2?sign=%s&client_id=android", System.getProperty("applog.debug.url", "http://127.0.0.1"), sign)
            else
                String.format("http://applog.example/applog/v2?sign=%s&client_id=android", sign)
        }

        // 签名基于密钥前缀与上传数据拼接后的字节
        private fun computeSign(bs: ByteArray): String = try {
            // The sign covers a fixed text prefix followed by the payload bytes, joined through a
            // byte list. Any exception yields an empty string.
            mutableListOf<Byte>().apply {
                addAll("APPLOG_SIGN_SECRET:".toByteArray().toList())
                addAll(bs.toList())
            }.toByteArray().run {
                SignUtils.sign(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }


    private val client = createHttpClient()

    private fun createHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder().apply {
            TrafficReflector.install(this)
        }
        return builder
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .configure()
                .build()
    }

    fun upload(events: List<Event>, callback: (ids: List<Long>, state: Boolean) -> Unit) {
        Timber.d("report event: isDebug($debug)")
        var state = true
        try {
            try {
                val bs = AppActionStatEvent.serialize(events)


                // A null or empty payload sends nothing and leaves state true, so the callback
                // reports success.
                if (bs != null && bs.isNotEmpty()) {
                    val url = buildUrl(debug, bs)
                    val body = RequestBody.create(MediaType.parse("application/octet-stream"), bs)
                    val request = Request.Builder()
                            .url(url)
                            .post(body)
                            .build()
                    val response = client.newCall(request).execute()
                    if (!response.isSuccessful) {
                        Timber.d("eventLog upload falied. code:${response.code()}, message:${response.message()}")
                    }
                    // Any non-2xx code reports failure. The response is closed to release its
                    // connection.
                    state = response.isSuccessful
                    response.close()
                } else {
                    Timber.d("update log data is empty")
                }
            } catch (e: Exception) {
                Timber.d(e)
                state = false
            }
        } catch (e: Throwable) {
            callback(events.map { it.id }, false)
            throw e
        }
        callback(events.map { it.id }, state)
    }
}
