/*
 * Wraps a list of MplInfo entries and reads or writes it as a JSON object whose only handled key,
 * "mpl", holds the array. Work on the array is handed to MplInfo.arrayAdapter() in both
 * directions.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class Mpls(val mpls: List<MplInfo>) : Serializable {
    companion object : f<Mpls>() {

        @JvmField val empty = Mpls(listOf())
        override fun getEmpty(): Mpls = empty

        override fun parse(jp: JsonParser): Mpls {
            // A null, scalar or array value returns the shared empty instance, which has no
            // entries.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            // Stays an empty list when the "mpl" key is absent.
            var mpls: List<MplInfo> = listOf()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldname = jp.currentName
                jp.nextToken()
                when (fieldname) {
                    "mpl" -> {
                        mpls = MplInfo.arrayAdapter().parse(jp)
                    }
                    else -> e.a(fieldname, Mpls)
                }
                // An object or array that a branch left unread is skipped here, so the loop's next
                // token is a field name or the end of the object.
                jp.skipChildren()
            }
            return Mpls(mpls)
        }

        override fun serializeFields(t: Mpls, jg: JsonGenerator) {
            jg.writeFieldName("mpl")
            MplInfo.arrayAdapter().serialize(t.mpls, jg, true)

        }

    }
}
