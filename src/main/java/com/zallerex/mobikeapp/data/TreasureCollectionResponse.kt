/*
 * Maps a paged response, a "data" array of TreasureInfo plus pageSize and offset, to and from
 * TreasureCollectionResponse with Jackson's streaming parser and generator. parse walks one object
 * key by key and keeps defaults for absent keys, and serializeFields writes the three keys back in
 * a fixed order.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

// should use data class if you need to implement equal/hash

/**
 * {
 *   "data":
 *   [
 *     {
 *
 *        "activity" : {},
 *       "collectedStickerIndexs" : [1,2,3,4],
 *       "gatheredupUserNum" : 198000,
 *       "stickers" : [
 *           {}
 *       ],
 *        "stickerGroupLogo" : "",
 *       "stickerGroupName": "" ,
 *       "precious" : {
 *           "imageUrl" : "",
 *           "name" : ""
 *       }
 *     }
 *   ],
 *   "pageSize": 0,
 *   "offset": 0
 * }
 */

data class TreasureCollectionResponse(val data: List<TreasureInfo>, val pageSize: Int, val offset: Int) : Serializable {
    companion object : f<TreasureCollectionResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty: TreasureCollectionResponse = TreasureCollectionResponse(emptyList(), 0, 0)
        override fun parse(jp: JsonParser): TreasureCollectionResponse {
            // A null or scalar value yields empty, which has no entries and a pageSize and offset
            // of 0.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return TreasureCollectionResponse.empty
            }

            var pageSize : Int = 0
            var offset : Int = 0
            var data : List<TreasureInfo> = emptyList()

            // Keys may come in any order, and a repeated key keeps its last value.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()

                when (fieldName) {
                    "pageSize" -> pageSize = jp.valueAsInt
                    "data" -> data = TreasureInfo.arrayAdapter().parse(jp)
                    "offset" -> offset = jp.valueAsInt
                    else -> e.a(fieldName, TreasureCollectionResponse)
                }

                // Skips an object or array value still left at its start token, such as an unknown
                // key's value; otherwise it does nothing.
                jp.skipChildren()
            }
            return TreasureCollectionResponse(data, pageSize, offset)
        }

        override fun serializeFields(t: TreasureCollectionResponse, jg: JsonGenerator) {

            // No start or end object token is written here, only the three fields.
            jg.writeFieldName("data")
            TreasureInfo.arrayAdapter().serialize(t.data, jg, true)

            jg.writeNumberField("pageSize", t.pageSize)
            jg.writeNumberField("offset", t.offset)
        }
    }
}
