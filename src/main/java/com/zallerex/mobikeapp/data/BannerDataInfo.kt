/*
 * Wraps a single BannerInfo, read and written as a one-field JSON object through the companion,
 * with the nested value handled by BannerInfo's own parse and serialize.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class BannerDataInfo(
        @JvmField val bannerInfo: BannerInfo
) : Serializable {

    companion object : f<BannerDataInfo>() {

        override fun getEmpty(): BannerDataInfo
             = emptyBannerDataInfo

        override fun parse(jp: JsonParser): BannerDataInfo {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // Without an "object" key the result holds BannerInfo.empty, the same value the empty
            // instance uses.
            var bannerInfo = BannerInfo.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    // the banner comes under the key "object"
                    "object" -> bannerInfo = BannerInfo.parse(jp)
                    // field this class does not know
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return BannerDataInfo(bannerInfo)
        }

        override fun serializeFields(t: BannerDataInfo, jg: JsonGenerator) {
            // The key is written first and the value is left to BannerInfo.serialize. This key
            // must match the one parse looks for, or a written object would read back as empty.
            jg.writeFieldName("object")
            BannerInfo.serialize(t.bannerInfo, jg, true)
        }

        private val emptyBannerDataInfo: BannerDataInfo = BannerDataInfo(
                BannerInfo.empty
        )
    }
}
