/*
 * Wraps a numeric code, a message and a nested CheckRoamingData, read and written with the same
 * field-by-field token loop as the payload itself.
 */
package zallerex.android.mustang.model

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class CheckRoamingResponse(@JvmField val code: Int, @JvmField val message : String, @JvmField val data : CheckRoamingData): Serializable {

	companion object : f<CheckRoamingResponse>() {

		private val empty = CheckRoamingResponse(0, "", CheckRoamingData.getEmpty())

		override fun getEmpty() : CheckRoamingResponse {
			return empty
		}

		override fun parse(jp: JsonParser) : CheckRoamingResponse {
			if (jp.currentToken != JsonToken.START_OBJECT) {
				jp.skipChildren()
				return getEmpty()
			}
			var code = 0
			var message = ""
			// A response without "data" keeps the shared empty payload instead of null.
			var data = CheckRoamingData.getEmpty()
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				val fieldName = jp.currentName
				jp.nextToken()
				when (fieldName) {
					"code" -> code = jp.valueAsInt
					"message" -> message = jp.getValueAsString("")
					"data" -> data = CheckRoamingData.parse(jp)
					else -> e.a(fieldName, this)
				}
				jp.skipChildren()
			}
			return CheckRoamingResponse(code, message, data)
		}

		override fun serializeFields(t: CheckRoamingResponse, jg: JsonGenerator) {
			jg.writeNumberField("code", t.code)
			jg.writeStringField("message", t.message)
			// The field name has to be written before CheckRoamingData.serialize writes the nested
			// value.
			jg.writeFieldName("data")
			CheckRoamingData.serialize(t.data, jg, true)
		}
	}
}
