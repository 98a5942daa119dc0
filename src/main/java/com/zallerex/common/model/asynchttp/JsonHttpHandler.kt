/*
 * Turns a decoded string body into a JSONObject before calling the JSON onSuccess. A body that
 * isn't a valid JSON object, including an empty one, prints its error and arrives as null.
 */
package com.zallerex.common.model.asynchttp

import okhttp3.Headers

import org.json.JSONObject

abstract class JsonHttpHandler : StringHttpHandler() {

    override fun onSuccess(statusCode: Int, headers: Headers?, responseString: String) {
        onSuccess(statusCode, headers, parseJson(responseString))
    }

    abstract fun onSuccess(statusCode: Int, headers: Headers?, json: JSONObject?)

    private fun parseJson(value: String): JSONObject? {
        try {
            return JSONObject(value)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return null
    }
}
