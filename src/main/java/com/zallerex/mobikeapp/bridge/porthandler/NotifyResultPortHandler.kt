/*
 * Turns a JSON result message into a code plus an Intent of extras and passes both to the web side
 * as "notify.result", then reports success. The top-level "code" and "map" fields are both
 * optional: a missing code stays -1 and a missing map leaves the Intent without extras. Any parse
 * or type error lands in the catch and is reported as a decode error without invoking the web
 * side. Examples are a root that is not an object or a code that is not an integer.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import android.content.Intent
import com.google.gson.JsonParser
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.web.CallbackInvoker

class NotifyResultPortHandler(private val webCallback: CallbackInvoker) : PortHandler {
    override var callback: BridgeResultCallback? = null

    override fun handle(data: String?, callback: BridgeResultCallback?) {
        this.callback = callback
        try {
            val gson = JsonParser()
            val root = gson.parse(data)
            val node = root.asJsonObject
            var code = -1
            var intent = Intent()
            if (node.has("code")) {
                val codeNode = node.get("code")
                code = codeNode.asInt
            }
            if (node.has("map")) {
                val mapNode = node.get("map")
                val entries = mapNode.asJsonObject.entrySet()
                entries.forEach { (key, value) ->
                    if (value.isJsonPrimitive) {
                        val primitive = value.asJsonPrimitive
                        if (primitive.isBoolean) {
                            intent.putExtra(key, primitive.asBoolean)
                        } else if (primitive.isNumber) {
                            // A number written as an integer that fits in Int is stored as an Int
                            // extra; any other number is stored as a Double extra.
                            val intValue = primitive.asString.toIntOrNull()
                            if (intValue == null) {
                                intent.putExtra(key, primitive.asDouble)
                            }
                            if (intValue != null) {
                                intent.putExtra(key, intValue)
                            }
                        } else {
                            intent.putExtra(key, primitive.asString)
                        }
                    }
                }
            }

            val exModel = NotifyResult(code, intent)
            webCallback.invoke("notify.result", callback, exModel)
            callback?.onResult(PortalOutput.Result2.successCode(), "success", null)

        } catch (e: Exception) {
            callback?.onResult(PortalOutput.Result2.decodeErrorCode(), "decode error", null)
        }
    }

    /**
     * This is an inner class, so each instance also holds a reference to the handler that created
     * it.
     */
    inner class NotifyResult(val code: Int, val intent: Intent)
}
