/*
 * Holds the moped entry settings, which are an icon, a banner image, a title, a link and city
 * codes. It converts them to and from JSON with Jackson's streaming parser and generator. parse
 * reads one object key by key into local defaults and builds the instance only after the object
 * closes. serializeFields writes back the same five keys that parse reads, including "normalIcon"
 * for icon and "cityCodes" for supportedCity.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.d
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MopedConfig(val icon: String?, //入口图标
                       val bannerIcon: String?,   //摩旅运营图标
                       val bannerTitle: String,   //摩旅运营图的标题
                       val bannerUrl: String?,    //摩旅运营图的点击跳转连接
                       val supportedCity: List<String>) : Serializable {
    companion object : f<MopedConfig>() {
        @JvmField val empty = MopedConfig(null, null, "", null, listOf())
        override fun getEmpty(): MopedConfig = empty

        override fun parse(jp: JsonParser): MopedConfig {
            // A null, scalar or array value gives the shared empty instance, and skipChildren
            // first steps past an array so the caller continues after it.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            // Keys missing from the input leave these defaults, which are the same values the
            // empty instance holds.
            var icon: String? = null
            var bannerIcon: String? = null
            var bannerTitle: String = ""
            var bannerUrl: String? = null
            var supportedCity: List<String> = listOf()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldname = jp.currentName
                jp.nextToken()
                when (fieldname) {
                    "normalIcon" -> icon = nullOrNonEmptyString.parse(jp)
                    "bannerIcon" -> bannerIcon = nullOrNonEmptyString.parse(jp)
                    "cityCodes" -> supportedCity = d.h().arrayAdapter().parse(jp)
                    "bannerTitle" -> bannerTitle = jp.getValueAsString("")
                    "bannerUrl" -> bannerUrl = nullOrNonEmptyString.parse(jp)
                    else -> e.a(fieldname, MopedConfig)
                }
                // After a nested value such as cityCodes has been read, the parser sits on its
                // closing token and this does nothing; an object or array that a branch left
                // unread is skipped here.
                jp.skipChildren()
            }
            return MopedConfig(icon, bannerIcon, bannerTitle, bannerUrl, supportedCity)
        }


        override fun serializeFields(t: MopedConfig, jg: JsonGenerator) {
            jg.writeFieldName("normalIcon")
            nullOrNonEmptyString.serialize(t.icon, jg, true)

            jg.writeFieldName("bannerIcon")
            nullOrNonEmptyString.serialize(t.bannerIcon, jg, true)

            // bannerTitle is never null, so it is written directly as a string field.
            jg.writeStringField("bannerTitle", t.bannerTitle)

            jg.writeFieldName("bannerUrl")
            nullOrNonEmptyString.serialize(t.bannerUrl, jg, true)

            jg.writeFieldName("cityCodes")
            d.h().arrayAdapter().serialize(t.supportedCity, jg, true)
        }

    }
}
