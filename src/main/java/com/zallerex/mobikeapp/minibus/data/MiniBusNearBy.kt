/*
 * Holds one page of nearby minibus trips and converts it to and from JSON in the same way as
 * MiniBusFlightList, whose companion handles each element of busFlightList. parseObject collects
 * the paging values and the trip array from a parser on the object's opening token. writeFields
 * emits the same four keys without surrounding braces.
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MiniBusNearBy(
    val pageNo: Int,
    val pageSize: Int,
    val lastPage: Boolean,
    val busFlightList: List<MiniBusFlightList>
) : Serializable {
    companion object : f<MiniBusNearBy>() {
        private val empty = MiniBusNearBy(
            0,
            0,
            false,
            emptyList()
        )

        override fun getEmpty(): MiniBusNearBy {
            return empty
        }

        override fun serializeFields(obj: MiniBusNearBy, generator: JsonGenerator) {
            writeFields(obj, generator)
        }


        override fun parse(parser: JsonParser): MiniBusNearBy {
            return MiniBusNearBy.parseObject(parser)
        }

        /**
         * Call to obtain empty singleton instance.
         */
        fun emptyInstance(): MiniBusNearBy {
            return empty
        }

        fun parseObject(jp: JsonParser): MiniBusNearBy {
            // skip the value if it is not an object
            if (jp.currentToken !== JsonToken.START_OBJECT) {
                jp.skipChildren()
                return emptyInstance()
            }

            // response fields
            var pageNo: Int = 0
            var pageSize: Int = 0
            var lastPage: Boolean = false
            // Stays an empty list when the key is missing; for example, {"pageNo":1} gives pageNo
            // 1, pageSize 0, lastPage false and no trips.
            var busFlightList: List<MiniBusFlightList> = emptyList()
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val name = jp.currentName
                jp.nextToken()

                when (name) {
                    "pageNo" -> {
                        pageNo = jp.valueAsInt
                    }
                    "pageSize" -> {
                        pageSize = jp.valueAsInt
                    }
                    "lastPage" -> {
                        // valueAsBoolean yields false for null, and reads a non-zero integer such
                        // as 1 as true.
                        lastPage = jp.valueAsBoolean
                    }
                    "busFlightList" -> {
                        // The array is handed to MiniBusFlightList's companion; a repeated
                        // busFlightList key replaces the list rather than appending to it.
                        busFlightList = MiniBusFlightList.arrayAdapter().parse(jp)
                    }
                    else -> {
                        e.a.a(
                            name,
                            this
                        )
                    }
                }

                // Skips any object or array under an unknown key so that the next pass starts on a
                // key.
                jp.skipChildren()
            }
            return MiniBusNearBy(
                pageNo,
                pageSize,
                lastPage,
                busFlightList
            )
        }

        protected fun writeFields(obj: MiniBusNearBy, generator: JsonGenerator) {
            generator.writeNumberField("pageNo", obj.pageNo)
            generator.writeNumberField("pageSize", obj.pageSize)
            generator.writeBooleanField("lastPage", obj.lastPage)

            // The key must be written before the array value, because the generator is inside an
            // object at this point.
            generator.writeFieldName("busFlightList")
            MiniBusFlightList.arrayAdapter()
                .serialize(obj.busFlightList, generator, true)
        }
    }
}
