/*
 * Turns a JSON string with short keys into an immutable PushMessage, or returns null after logging
 * through PushInstanceHolder when the text cannot be parsed.
 */
package com.zallerex.push.model

import com.zallerex.push.PushInstanceHolder
import java.io.Serializable
import org.json.JSONObject

data class PushMessage(
    val ty: Int,
    val title: String,
    val description: String,
    val body: String,
    val taskId:String
) :Serializable{
    companion object {
        fun fromJson(json: String):PushMessage? {
            var pushMessage: PushMessage? = null
            try {
                val jsonObject = JSONObject(json)
                val type = jsonObject.optInt("ty")// if failed return 0
                // optString gives "" for a missing key, so {"ty":2} yields empty title,
                // description, body and taskId rather than failing.
                val title = jsonObject.optString("tl")
                val description = jsonObject.optString("ds")
                val body = jsonObject.optString("ob")
                val taskId = jsonObject.optString("tid")
                pushMessage = PushMessage(
                    type,
                    title,
                    description,
                    body,
                    taskId
                )
            } catch (e: Exception) {
                // Only the JSONObject constructor can throw here, so bad JSON leaves pushMessage
                // null.
                PushInstanceHolder.getInstance().log(e.toString()+"  message=" + e.message)
            }
            return pushMessage
        }
    }
}
