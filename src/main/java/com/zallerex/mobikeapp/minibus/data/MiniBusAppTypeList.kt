/*
 * Converts a four-string application entry to and from JSON with the Jackson streaming API. parse
 * reads one object token by token into local variables and builds the value only after the closing
 * brace. serializeFields writes the four pairs back under the same keys, so a written object reads
 * back equal. Non-object input is answered with the shared instance whose fields are all "".
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MiniBusAppTypeList(
    val applicationId: String,
    val applicationType: String,
    val applicationName: String,
    val codeSource: String
) : Serializable {
    companion object : f<MiniBusAppTypeList>() {
        private val empty = MiniBusAppTypeList("", "", "", "")

        override fun getEmpty(): MiniBusAppTypeList {
            return emptyValue()

        }

        override fun parse(parser: JsonParser): MiniBusAppTypeList {
            return readObject(parser)
        }

        override fun serializeFields(obj: MiniBusAppTypeList, generator: JsonGenerator) {
            writeFields(obj,generator)


        }

        fun emptyValue():MiniBusAppTypeList{
            return empty
        }
        fun readObject(parser: JsonParser): MiniBusAppTypeList {
            // The parser must already be on the object's opening token. On any other token,
            // skipChildren steps over a nested array or object (a scalar is left as is), and the
            // empty value is returned.
            if (parser.currentToken!=JsonToken.START_OBJECT)
            {
                parser.skipChildren()
                return emptyValue()
            }
            // A key missing from the input keeps "" here, and a repeated key keeps its last value.
            var applicationId:String=""
            var applicationType:String=""
            var applicationName:String=""
            var codeSource:String=""


            while (parser.nextToken()!= JsonToken.END_OBJECT)
            {
                val fieldName=parser.currentName
                // Moves from the field name onto its value. getValueAsString("") then gives "" for
                // null, arrays or objects, and text for numbers or booleans, so 7 becomes "7".
                parser.nextToken()
                when(fieldName)
                {
                    "applicationId"->{
                        applicationId=parser.getValueAsString("")

                    }
                    ("applicationType")->{
                        applicationType=parser.getValueAsString("")

                    }
                    ("applicationName")->{
                        applicationName=parser.getValueAsString("")

                    }
                    ("codeSource")->{
                        codeSource=parser.getValueAsString("")

                    }
                    else->{
                        e.a.a(fieldName, MiniBusAppTypeList.Companion)
                    }
                }
                // Steps over a nested array or object value that was not read, so the next
                // nextToken lands on the following key instead of inside that value.
                parser.skipChildren()
            }
            return MiniBusAppTypeList(
                applicationId = applicationId,
                applicationType =applicationType,
                applicationName = applicationName,
                codeSource = codeSource
            )
        }
        /**
         * Writes only the name/value pairs and no braces, so the generator must already be inside
         * an open object.
         */
        protected fun writeFields(value: MiniBusAppTypeList, generator: JsonGenerator)
        {
            generator.writeStringField("applicationId",value.applicationId)
            generator.writeStringField("applicationType",value.applicationType)
            generator.writeStringField("applicationName",value.applicationName)
            generator.writeStringField("codeSource",value.codeSource)

        }
    }


}
