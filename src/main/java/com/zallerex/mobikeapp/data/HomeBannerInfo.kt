/*
 * Maps one home-screen banner between JSON and a value whose four text properties may each be
 * null, reading and writing every key through nullOrNonEmptyString. Parse starts all four at null
 * and fills only the keys present, while serializeFields always writes all four key names.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class HomeBannerInfo(
    val action: String?,
    val image: String?,
    val id: String?,
    val name: String?
) : Serializable {

    companion object : f<HomeBannerInfo>() {
        /**
         * All-null instance, returned for non-object input and used by HomeBannerResponse as its
         * default payload.
         */
        @JvmField val empty = HomeBannerInfo(null, null, null, null)

        override fun getEmpty() = empty

        override fun parse(jp: JsonParser): HomeBannerInfo {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            var action: String? = null
            var image: String? = null
            var id: String? = null
            var name: String? = null
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "banner_string" -> name = nullOrNonEmptyString.parse(jp)
                    "banner_action" -> action = nullOrNonEmptyString.parse(jp)
                    "banner_id" -> id = nullOrNonEmptyString.parse(jp)
                    "banner_icon" -> image = nullOrNonEmptyString.parse(jp)
                    else -> e.a(fieldName, HomeBannerInfo)
                }
                // skip whatever is left of the current value
                jp.skipChildren()
            }
            // Missing keys leave their property null; for example, an object with only "banner_id"
            // gives HomeBannerInfo(null, null, id, null).
            return HomeBannerInfo(action, image, id, name)
        }

        override fun serializeFields(t: HomeBannerInfo, jg: JsonGenerator) {
            jg.writeFieldName("banner_action")
            nullOrNonEmptyString.serialize(t.action, jg, true)
            jg.writeFieldName("banner_icon")
            nullOrNonEmptyString.serialize(t.image, jg, true)
            jg.writeFieldName("banner_id")
            nullOrNonEmptyString.serialize(t.id, jg, true)
            jg.writeFieldName("banner_string")
            nullOrNonEmptyString.serialize(t.name, jg, true)
        }
    }
}
