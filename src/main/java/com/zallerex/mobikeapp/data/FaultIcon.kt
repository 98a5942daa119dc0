/*
 * Holds one fault option (id, display name, two optional icon URLs and a subtype number) and
 * converts it to and from JSON in its companion. The JSON names differ from the property names:
 * "name" fills faultName, "iconSelected" and "iconNormal" fill the two URL fields, and "subType"
 * fills faultType. serializeFields writes the same names, so both directions agree.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class FaultIcon( val id: Int,
                       val faultName: String,
                       val iconSelectedIconUrl: String?,
                       val iconNormalIconUrl: String?,

                       val faultType:Int
                        ) : Serializable {

    companion object : f<FaultIcon>() {
        override fun getEmpty() = empty

        @JvmField val empty = FaultIcon(0,"",null,null,0)

        override fun parse(jp: JsonParser): FaultIcon {
            // Anything other than an object, such as a JSON null, is skipped past and becomes
            // empty, with id 0, an empty name and no icons.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var id = 0
            var faultName = ""
            var iconSelectedIconUrl: String? = null
            var iconNormalIconUrl: String? = null

            var faultType = 0
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // Inside the when, getValueAsString("") turns a null or non-text name into "".
                // intValue on a non-numeric id or subType makes Jackson throw instead of falling
                // back to 0.
                when (fieldName) {
                    "id" -> id = jp.intValue
                    "name" -> faultName = jp.getValueAsString("")
                    "iconSelected" -> iconSelectedIconUrl = nullOrNonEmptyString.parse(jp)
                    "iconNormal" -> iconNormalIconUrl = nullOrNonEmptyString.parse(jp)
                    "subType" -> faultType = jp.intValue
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }

            return FaultIcon(id,faultName,iconSelectedIconUrl,iconNormalIconUrl,faultType)
        }

        override fun serializeFields(t: FaultIcon, jg: JsonGenerator) {
            jg.writeNumberField("id", t.id)
            jg.writeStringField("name", t.faultName)
            jg.writeFieldName("iconSelected")

            nullOrNonEmptyString.serialize(t.iconSelectedIconUrl, jg, true)
            jg.writeFieldName("iconNormal")

            nullOrNonEmptyString.serialize(t.iconNormalIconUrl, jg, true)
            jg.writeNumberField("subType", t.faultType)
        }
    }
}
