/*
 * Reads and writes a five-field record with Jackson's streaming API. The companion builds a
 * TestModel from a JSON object, writes a TestModel's fields back out, and hooks both into its base
 * class f through three overrides.
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class TestModel(val id: String, val age: Int, val name: String, val hobby: Double, val fix: Double) : Serializable {

    companion object : f<TestModel>() {

        /**
         * This shared instance is returned for non-object input. Every field holds its zero or
         * empty default.
         */
        private val empty = TestModel("", 0, "", 0.0, 0.0)

        fun emptyModel(): TestModel = empty

        fun parseModel(jp: JsonParser) : TestModel {
            // Any token other than the start of an object is skipped whole, so the parser ends up
            // past that value.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return emptyModel()
            } else {
                var _id: String = ""
                var _age: Int = 0
                var _name: String = ""
                var _hobby: Double = 0.0
                var _fix: Double = 0.0
                // Each pass reads a field name, steps to its value and stores it. Absent fields
                // keep their defaults, so {"id":"a","age":3} yields TestModel("a", 3, "", 0.0,
                // 0.0).
                WHILELOOP@while(jp.nextToken() != JsonToken.END_OBJECT){
                    val fieldName = jp.currentName
                    jp.nextToken()
                    when (fieldName) {
                        "id" -> _id = jp.getValueAsString("")
                        "age" -> _age = jp.valueAsInt
                        "name" -> _name = jp.getValueAsString("")
                        "hobby" -> _hobby = jp.valueAsDouble
                        "fix" -> _fix = jp.valueAsDouble
                        else -> e.a(fieldName, Companion)
                    }
                    // Passes over nested object or array values so the next pass lands on a field
                    // name. For plain values it does nothing.
                    jp.skipChildren()
                }
                return TestModel(_id, _age, _name, _hobby, _fix)
            }
        }

        override fun getEmpty() = emptyModel()
        override fun parse(jp: JsonParser) = parseModel(jp)
        override fun serializeFields(value: TestModel, jg: JsonGenerator) = writeFields(value, jg)

        /**
         * Writes only the five name/value pairs, in declaration order, with no object start or
         * end.
         */
        protected fun writeFields(t: TestModel, jg: JsonGenerator) {
            jg.writeStringField("id", t.id)
            jg.writeNumberField("age", t.age)
            jg.writeStringField("name", t.name)
            jg.writeNumberField("hobby", t.hobby)
            jg.writeNumberField("fix", t.fix)
        }
    }
}
