package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.FieldHandler
import org.snailya.kotlinparsergenerator.JsonAdapter

/**
 * Banner data in which every field is non-null, with 0 or an empty string standing in for anything
 * absent.
 */
data class StateBarData(
    val type: Int,
    val msg: String,
    val buttonTips: String,
    val status: Int,
    val id: Int,
    val link: String
) : Serializable {

    companion object : JsonAdapter<StateBarData>() {
        override fun parse(jp: JsonParser): StateBarData {
            // A non-object value returns the shared empty instance, whose zeros and empty strings
            // equal the per-field defaults below.
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }
            var type: Int = 0
            var msg: String = ""
            var buttonTips: String = ""
            var status: Int = 0
            var id: Int = 0
            var link: String = ""
            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()
                when (fieldName) {
                    "type" -> type = jp.K()
                    "msg" -> msg = jp.getValueAsString("")
                    "buttonTips" -> buttonTips = jp.getValueAsString("")
                    "status" -> status = jp.K()
                    "id" -> id = jp.K()
                    "link" -> link = jp.getValueAsString("")
                    else -> FieldHandler.default.handle(fieldName, this)
                }
                jp.j()
            }
            return StateBarData(type, msg, buttonTips, status, id, link)
        }

        override val empty: StateBarData = StateBarData(0, "", "", 0, 0, "")

        /**
         * The write order follows the constructor; the key names must match those read in parse.
         */
        override fun serializeFields(t: StateBarData, jg: JsonGenerator) {
            jg.writeNumberField("type", t.type)
            jg.writeStringField("msg", t.msg)
            jg.writeStringField("buttonTips", t.buttonTips)
            jg.writeNumberField("status", t.status)
            jg.writeNumberField("id", t.id)
            jg.writeStringField("link", t.link)
        }
    }
}
