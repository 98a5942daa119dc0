/*
 * Holds one city's id, name and list of app types, and converts it to and from JSON with the same
 * streaming pattern as the other data classes. parse fills the fields from a JSON object and hands
 * appTypeList to MiniBusAppTypeList's array adapter. serializeFields writes cityId, cityName and
 * then appTypeList.
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.IOException
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MiniBusAppCode(@JvmField val cityId: String, @JvmField val cityName: String, @JvmField val appTypeList: List<MiniBusAppTypeList>) : Serializable {
    companion object : f<MiniBusAppCode>() {
        /**
         * Shared result for getEmpty, also used by MiniBusApp as its default selectedApp.
         */
        private val empty = MiniBusAppCode("", "", emptyList())

        override fun getEmpty(): MiniBusAppCode {
            return empty
        }

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): MiniBusAppCode {
            // Not a JSON object: fall back to the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) {
                // Lets MiniBusApp's selectedApp fall back to this empty value when it is not an
                // object.
                jp.skipChildren()
                return getEmpty()
            }
            var cityId: String = ""
            var cityName: String = ""
            var appTypeList: List<MiniBusAppTypeList> = emptyList()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // A numeric cityId such as 42 is read as the text "42"; null gives "".
                when (fieldName) {
                    "cityId" -> cityId = jp.getValueAsString("")
                    "cityName" -> cityName = jp.getValueAsString("")
                    "appTypeList" -> appTypeList = MiniBusAppTypeList.arrayAdapter().parse(jp)
                    // Unknown field
                    else -> e.a(fieldName, MiniBusAppCode)
                }
                // Skips an object or array given where a string was expected, such as "cityName":
                // {...}, so the loop stays on field names.
                jp.skipChildren()
            }
            return MiniBusAppCode(cityId, cityName, appTypeList)
        }

        @Throws(IOException::class)
        override fun serializeFields(t: MiniBusAppCode, jg: JsonGenerator) {
            // Empty strings are written as "" rather than left out.
            jg.writeStringField("cityId", t.cityId)

            jg.writeStringField("cityName", t.cityName)

            jg.writeFieldName("appTypeList")
            MiniBusAppTypeList.arrayAdapter().serialize(t.appTypeList, jg, true)
        }
    }
}
