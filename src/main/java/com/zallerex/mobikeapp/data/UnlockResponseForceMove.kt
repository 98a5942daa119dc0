/*
 * Wraps a single ForceMoveInfo under the key "data" and converts it to and from JSON with
 * Jackson's streaming API. It uses the same token-by-token field loop as the other response types
 * here. A non-object input yields a shared empty wrapper that holds ForceMoveInfo.empty.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class UnlockResponseForceMove(val data: ForceMoveInfo) : Serializable {

    companion object : f<UnlockResponseForceMove>() {

        private val emptyInfo = UnlockResponseForceMove( ForceMoveInfo.empty)

        override fun getEmpty(): UnlockResponseForceMove
             = emptyInfo

        override fun parse(jp: JsonParser): UnlockResponseForceMove {
            if (jp.currentToken !== JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var data = ForceMoveInfo.empty
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldName = jp.currentName

                jp.nextToken()

                // Only "data" is read. Any other name goes to e.a together with this companion,
                // and skipChildren below steps past an object or array value before the next
                // field.
                when (fieldName) {
                    "data" -> data = ForceMoveInfo.parse(jp)
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return UnlockResponseForceMove(data)
        }

        override fun serializeFields(t: UnlockResponseForceMove, jg: JsonGenerator) {
            jg.writeFieldName("data")
            ForceMoveInfo.serialize(t.data, jg, true)
        }

    }

}
