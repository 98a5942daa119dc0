/*
 * Maps the per-city app lists and the selected entry to and from JSON, handing each element to
 * MiniBusAppCode's companion. parse reads an object whose two list fields go through
 * MiniBusAppCode.arrayAdapter() and whose selectedApp goes through MiniBusAppCode.parse.
 * serializeFields writes them in the order openedAppList, notOpenedAppList, selectedApp.
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.IOException
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MiniBusApp(
        @JvmField val openedAppList: List<MiniBusAppCode>,
        @JvmField val notOpenedAppList: List<MiniBusAppCode>,
        @JvmField val selectedApp: MiniBusAppCode
) : Serializable {

    companion object : f<MiniBusApp>() {
        /**
         * Its selectedApp is MiniBusAppCode's shared empty value, so an empty MiniBusApp equals
         * one parsed from {}.
         */
        private val empty = MiniBusApp(emptyList(), emptyList(), MiniBusAppCode.getEmpty())

        override fun getEmpty(): MiniBusApp {
            return empty
        }

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): MiniBusApp {
            // Not a JSON object: fall back to the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) {
                // A null or a string here leaves the stream where it is and still yields the empty
                // value.
                jp.skipChildren()
                return getEmpty()
            }
            var openedAppList: List<MiniBusAppCode> = emptyList()
            var notOpenedAppList: List<MiniBusAppCode> = emptyList()
            var selectedApp: MiniBusAppCode = MiniBusAppCode.getEmpty()
            // Missing lists stay empty, and a missing selectedApp stays the empty MiniBusAppCode.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // A selectedApp that is not an object is turned into the empty MiniBusAppCode by
                // that parse.
                when (fieldName) {
                    "openedAppList" -> openedAppList = MiniBusAppCode.arrayAdapter().parse(jp)
                    "notOpenedAppList" -> notOpenedAppList = MiniBusAppCode.arrayAdapter().parse(jp)
                    "selectedApp" -> selectedApp = MiniBusAppCode.parse(jp)
                    // Unknown field
                    else -> e.a(fieldName, MiniBusApp)
                }
                // After MiniBusAppCode.parse the current token is that object's END_OBJECT, where
                // skipChildren has no effect; it only matters for values left unread.
                jp.skipChildren()
            }
            return MiniBusApp(openedAppList, notOpenedAppList, selectedApp)
        }

        @Throws(IOException::class)
        override fun serializeFields(t: MiniBusApp, jg: JsonGenerator) {
            jg.writeFieldName("openedAppList")
            MiniBusAppCode.arrayAdapter().serialize(t.openedAppList, jg, true)

            jg.writeFieldName("notOpenedAppList")
            MiniBusAppCode.arrayAdapter().serialize(t.notOpenedAppList, jg, true)

            jg.writeFieldName("selectedApp")
            // selectedApp is always written, even when it is the empty value.
            MiniBusAppCode.serialize(t.selectedApp, jg, true)
        }

    }
}
