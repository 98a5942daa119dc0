/*
 * Location result for the current region: whether a region or country boundary was crossed, the
 * region's name and id, a country code and a list of DomainParseData. It is read and written with
 * the same streaming loop as the other models, with nested list handling delegated to
 * DomainParseData's array adapter. Missing fields fall back to false, 0, an empty string or an
 * empty list.
 */
package zallerex.android.mustang.model

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class DomainMapLocationData(@JvmField val crossRegion: Boolean, @JvmField val crossCountry: Boolean, @JvmField val regionName : String, @JvmField val regionId : Int, @JvmField val countryCode : String, @JvmField val domainInfos : List<DomainParseData>): Serializable {

	companion object : f<DomainMapLocationData>() {

		/**
		 * Shared default returned when the input is not a JSON object.
		 */
		private val empty = DomainMapLocationData(false, false, "", 0, "", emptyList())

		override fun getEmpty() : DomainMapLocationData {
			return empty
		}

		override fun parse(jp: JsonParser) : DomainMapLocationData {
			if (jp.currentToken != JsonToken.START_OBJECT) {
				jp.skipChildren()
				return getEmpty()
			}
			var crossRegion = false
			var crossCountry = false
			var regionName = ""
			var regionId = 0
			var countryCode = ""
			// The explicit type is needed because emptyList() cannot infer its element type here.
			var domainInfos: List<DomainParseData> = emptyList()
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				val fieldName = jp.currentName
				jp.nextToken()
				when (fieldName) {
					"crossRegion" -> crossRegion = jp.valueAsBoolean
					"crossCountry" -> crossCountry = jp.valueAsBoolean
					"regionName" -> regionName = jp.getValueAsString("")
					"regionId" -> regionId = jp.valueAsInt
					"countryCode" -> countryCode = jp.getValueAsString("")
					"domainInfos" -> domainInfos = DomainParseData.arrayAdapter().parse(jp)
					else -> e.a(fieldName, this)
				}
				// For example, {"crossCountry":true,"extra":{"a":1}} gives crossCountry true with
				// every other field at its default, and the nested "extra" object is skipped after
				// e.a is called.
				jp.skipChildren()
			}
			return DomainMapLocationData(crossRegion, crossCountry, regionName, regionId, countryCode, domainInfos)
		}

		override fun serializeFields(t: DomainMapLocationData, jg: JsonGenerator) {
			jg.writeBooleanField("crossRegion", t.crossRegion)
			jg.writeBooleanField("crossCountry", t.crossCountry)
			jg.writeStringField("regionName", t.regionName)
			jg.writeNumberField("regionId", t.regionId)
			jg.writeStringField("countryCode", t.countryCode)
			jg.writeFieldName("domainInfos")
			// Written through the same adapter that parse uses for this key.
			DomainParseData.arrayAdapter().serialize(t.domainInfos, jg, true)
		}
	}
}
