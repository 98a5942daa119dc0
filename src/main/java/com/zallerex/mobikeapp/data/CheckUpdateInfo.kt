/*
 * Holds the result of an update check, made up of a version number, an optional url and a force
 * flag, and maps it to and from a flat JSON object. parse keeps defaults of 0, null and false for
 * absent keys. serializeFields writes the three fields in order, and nullOrNonEmptyString handles
 * url in both directions.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class CheckUpdateInfo(@JvmField val version: Int, @JvmField val url: String?, @JvmField val isForce: Boolean) : Serializable {

    companion object : f<CheckUpdateInfo>() {
        override fun getEmpty() = empty

        @JvmField val empty: CheckUpdateInfo = CheckUpdateInfo(0, null, false)

        override fun parse(jp: JsonParser): CheckUpdateInfo {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var version: Int = 0
            var url: String? = null
            // isForce is read from and written to the JSON key "force", so the property name and
            // the key must be changed together.
            var isForce: Boolean = false
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val current = jp.currentName
                jp.nextToken()
                // valueAsBoolean also accepts non-boolean tokens. A non-zero number or the string
                // "true" gives true, while null gives false.
                when (current) {
                    "version" -> version = jp.valueAsInt
                    "url" -> url =  nullOrNonEmptyString.parse(jp)
                    "force" -> isForce =  jp.valueAsBoolean
                    else -> {
                        e.a.a(current, this)
                    }
                }
                jp.skipChildren()
            }
            return CheckUpdateInfo(version = version, url = url, isForce = isForce)
        }

        override fun serializeFields(t: CheckUpdateInfo, jg: JsonGenerator) {
            jg.writeNumberField("version", t.version)
            jg.writeFieldName("url")
            nullOrNonEmptyString.serialize(t.url, jg, true)
            jg.writeBooleanField("force", t.isForce)
        }

    }

}
