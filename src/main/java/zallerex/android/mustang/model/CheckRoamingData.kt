/*
 * Immutable roaming-check payload whose companion reads and writes it with Jackson's streaming
 * token API. parse must start with the parser on START_OBJECT and fills each known field in turn,
 * so any missing field keeps its default of false or an empty string. serializeFields writes the
 * same four names.
 */
package zallerex.android.mustang.model

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class CheckRoamingData(@JvmField val roamingCheck: Boolean, @JvmField val roamingCountryCode : String, @JvmField val roamingRegionCode : String, @JvmField val taskID : String): Serializable {

	companion object : f<CheckRoamingData>() {

		/**
		 * One shared instance is returned for every non-object input; all its fields are vals.
		 */
		private val empty = CheckRoamingData(false, "", "", "")

		override fun getEmpty() : CheckRoamingData {
			return empty
		}

		override fun parse(jp: JsonParser) : CheckRoamingData {
			// For example, a JSON null or an array in this position is skipped whole and yields
			// the empty value instead of failing.
			if (jp.currentToken != JsonToken.START_OBJECT) {
				jp.skipChildren()
				return getEmpty()
			}
			var roamingCheck = false
			var roamingCountryCode = ""
			var roamingRegionCode = ""
			var taskID = ""
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				// The loop stands on a field name, so nextToken moves to that field's value before
				// the when reads it.
				val fieldName = jp.currentName
				jp.nextToken()
				when (fieldName) {
					"roamingCheck" -> roamingCheck = jp.valueAsBoolean
					"roamingCountryCode" -> roamingCountryCode = jp.getValueAsString("")
					"roamingRegionCode" -> roamingRegionCode = jp.getValueAsString("")
					"taskID" -> taskID = jp.getValueAsString("")
					else -> e.a(fieldName, this)
				}
				// For an object or array value this skips to its matching end token, so the next
				// nextToken lands on a field name; for scalars it does nothing.
				jp.skipChildren()
			}
			return CheckRoamingData(roamingCheck, roamingCountryCode, roamingRegionCode, taskID)
		}

		override fun serializeFields(t: CheckRoamingData, jg: JsonGenerator) {
			jg.writeBooleanField("roamingCheck", t.roamingCheck)
			jg.writeStringField("roamingCountryCode", t.roamingCountryCode)
			jg.writeStringField("roamingRegionCode", t.roamingRegionCode)
			jg.writeStringField("taskID", t.taskID)
		}
	}
}
