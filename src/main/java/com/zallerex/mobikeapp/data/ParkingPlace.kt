/*
 * Holds a parking-place answer: a mode read from the "parkingPlaceType" key plus optional grid and
 * fence lists, with a flag for each mode value. Serializing writes the mode every time but writes
 * each list only when it is not null, so a list that was absent on input stays absent on output.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class ParkingPlace(
		val mode: Int,
		val grids: List<Grid>?,
		val fences: List<Fence>?
) : Serializable {
	/**
	 * A missing "parkingPlaceType" key leaves mode at 0, so isDefault holds.
	 */
	private var modeDefault = 0

	private val modeFence = 2
	private val modeGrid = 1
	private val modeClear = -1

	val isGridMode get() = mode == modeGrid
	val isFenceMode get() = mode == modeFence
	val isClearMode get() = mode == modeClear
	val isDefault get() = mode == modeDefault

	companion object : f<ParkingPlace>(){

		@JvmField val empty = ParkingPlace(0, null, null)

		override fun getEmpty(): ParkingPlace {
			return empty
		}

		override fun parse(jp: JsonParser): ParkingPlace {
			if (jp.currentToken != JsonToken.START_OBJECT) {
				jp.skipChildren()
				return empty
			}

			var mode = 0
			var grids: List<Grid>? = null
			var fences: List<Fence>? = null

			while (jp.nextToken() != JsonToken.END_OBJECT) {

				val fieldName = jp.currentName

				jp.nextToken()

				when (fieldName) {
					"parkingPlaceType" -> mode = jp.valueAsInt
					"grids" -> grids = Grid.arrayAdapter().nullAdapter().parse(jp)
					"fences" -> fences = Fence.arrayAdapter().nullAdapter().parse(jp)
					else -> e.a(fieldName, Companion)
				}

				// A nested parse leaves the parser on the value's end token, where skipChildren
				// does nothing. An unread object or array is skipped whole, so the next nextToken
				// lands on a field name or END_OBJECT.
				jp.skipChildren()
			}

			return ParkingPlace(
					mode = mode,
					grids = grids,
					fences = fences
			)
		}

		override fun serializeFields(t: ParkingPlace, jg: JsonGenerator) {

			jg.writeNumberField("parkingPlaceType", t.mode)

			t.grids?.let {
				jg.writeFieldName("grids")
				Grid.arrayAdapter().serialize(it, jg, true)
			}

			t.fences?.let {
				jg.writeFieldName("fences")
				Fence.arrayAdapter().serialize(it, jg, true)
			}

		}
	}

}
