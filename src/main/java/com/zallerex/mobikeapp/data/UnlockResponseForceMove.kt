package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class UnlockResponseForceMove(val data: ForceMoveInfo) : Serializable {

    companion object : f<UnlockResponseForceMove>() {

        /**
         * Single instance returned for non-object input; equal to parsing an object without
         * "data".
         */
        private val emptyInfo = UnlockResponseForceMove( ForceMoveInfo.empty)

        override val empty: UnlockResponseForceMove
            get() = emptyInfo

        override fun parse(jp: JsonParser): UnlockResponseForceMove {
            if (jp.l() !== JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }
            // Stays empty if "data" is absent, so the result is never null.
            var data = ForceMoveInfo.empty
            while (jp.f() !== JsonToken.END_OBJECT) {
                val fieldName = jp.s()

                jp.f()

                when (fieldName) {
                    "data" -> data = ForceMoveInfo.parse(jp)
                    else -> e.a(fieldName, this)
                }
                jp.j()
            }
            return UnlockResponseForceMove(data)
        }

        override fun serializeFields(t: UnlockResponseForceMove, jg: JsonGenerator) {
            jg.a("data")
            // "data" is the only key parse reads, so this output round-trips.
            ForceMoveInfo.serialize(t.data, jg, true)
        }

    }

}
