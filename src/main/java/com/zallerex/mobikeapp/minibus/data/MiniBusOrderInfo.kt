/*
 * Holds the full detail of one minibus order (the order record, the bus, the ticket, an origin
 * location, way points and station stops) and converts it to and from JSON with Jackson's
 * streaming API. parseInfo walks the object's keys and hands each value to the parser for its
 * type, so each parser must leave the token stream on that value's last token. writeInfo writes
 * the six keys in a fixed order, each followed by the matching serialize call.
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.data.doubleArrayToLocation
import java.io.IOException
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MiniBusOrderInfo(@JvmField val order: MiniBusOrderInformation,
                            @JvmField val bus: MiniBus,
                            @JvmField val ticket: MiniBusTicket,
                            @JvmField val origin: Location,
                            @JvmField val wayPoints: List<Location>,
                            @JvmField val stationStopList: List<StationStopList>) : Serializable {

  companion object : f<MiniBusOrderInfo>() {
    /**
     * A shared fallback built from each part's own empty value. It is returned for non-object
     * input and supplies the default for every key missing from the JSON.
     */
    private val empty = MiniBusOrderInfo(MiniBusOrderInformation.getEmptyInformation(), MiniBus.getEmpty(), MiniBusTicket.getEmpty(), Location.empty, emptyList(), emptyList())

    override fun getEmpty() = getEmptyInfo()

    override fun parse(parser: JsonParser): MiniBusOrderInfo {
      return parseInfo(parser)
    }

    override fun serializeFields(o: MiniBusOrderInfo, generator: JsonGenerator) {
      writeInfo(o, generator)
    }

    fun getEmptyInfo(): MiniBusOrderInfo {
      return empty
    }

    @Throws(IOException::class)
    fun parseInfo(parser: JsonParser): MiniBusOrderInfo {
      // not an object: skip the value and fall back to the empty instance
      if (parser.currentToken != JsonToken.START_OBJECT) {
        parser.skipChildren()
        return getEmptyInfo()
      }

      var information = MiniBusOrderInformation.getEmptyInformation()
      var bus = MiniBus.getEmpty()
      var ticket = MiniBusTicket.getEmpty()
      var location = Location.empty
      var wayPoints = emptyList<Location>()
      var stopList = emptyList<StationStopList>()

      while (parser.nextToken() != JsonToken.END_OBJECT) {

        val fieldName = parser.currentName
        parser.nextToken()

        // Keys match property names, except "order", which fills the order property. origin and
        // wayPoints both go through doubleArrayToLocation, with the list form going through its
        // arrayAdapter. The skipChildren that follows only skips further if a call left the parser
        // on a START_OBJECT or START_ARRAY token.
        when (fieldName) {
         "order" -> information = MiniBusOrderInformation.parseInformation(parser)
          "bus" -> bus = MiniBus.parse(parser)
          "ticket" -> ticket = MiniBusTicket.parse(parser)
          "origin" -> location = doubleArrayToLocation.parse(parser) as Location
          "wayPoints" -> wayPoints = doubleArrayToLocation.arrayAdapter().parse(parser) as List<Location>
          "stationStopList" -> stopList = StationStopList.arrayAdapter().parse(parser) as List<StationStopList>
          else -> e.a.a(fieldName, MiniBusOrderInfo.Companion)
        }
        parser.skipChildren()
      }

      return MiniBusOrderInfo(information, bus, ticket, location, wayPoints, stopList)
    }

    @Throws(IOException::class)
    protected fun writeInfo(value: MiniBusOrderInfo, generator: JsonGenerator) {
      // parseInfo accepts keys in any order, so the order of these six writes only shapes the
      // output.
      generator.writeFieldName("order")
      MiniBusOrderInformation.serialize(value.order, generator, true)
      generator.writeFieldName("bus")
      MiniBus.serialize(value.bus, generator, true)
      generator.writeFieldName("ticket")
      MiniBusTicket.serialize(value.ticket, generator, true)
      generator.writeFieldName("origin")
      doubleArrayToLocation.serialize(value.origin, generator, true)
      generator.writeFieldName("wayPoints")
      doubleArrayToLocation.arrayAdapter().serialize(value.wayPoints, generator, true)
      generator.writeFieldName("stationStopList")
      StationStopList.arrayAdapter().serialize(value.stationStopList, generator, true)
    }
  }
}
