/*
 * Reads and writes a JSON object whose only known key, "data", holds a UserMocarBooking. The
 * nested value is handed to UserMocarBooking's own parse and serialize. The companion's overrides
 * forward to parseBooking and serializeBooking, and getEmpty returns one shared fallback instance.
 */
package com.zallerex.mobikeapp.mocar.data

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MocarBookingResponse(
    val data: com.zallerex.mobikeapp.mocar.data.UserMocarBooking
) : java.io.Serializable {
    companion object Companion : f<MocarBookingResponse>() {
	/**
	 * Built once from UserMocarBooking's empty value, so every non-object input yields this same
	 * instance.
	 */
	private val empty = MocarBookingResponse(com.zallerex.mobikeapp.mocar.data.UserMocarBooking.getEmpty())

    override fun getEmpty(): MocarBookingResponse = defaultValue()

    @Throws(java.io.IOException::class)
    override fun parse(jp: com.fasterxml.jackson.core.JsonParser): MocarBookingResponse = parseBooking(jp)

    @Throws(java.io.IOException::class)
    override fun serializeFields(obj: MocarBookingResponse, jg: com.fasterxml.jackson.core.JsonGenerator) {
	serializeBooking(obj, jg)
    }

    fun defaultValue(): com.zallerex.mobikeapp.mocar.data.MocarBookingResponse = empty

    @Throws(java.io.IOException::class)
    fun parseBooking(jp: com.fasterxml.jackson.core.JsonParser): com.zallerex.mobikeapp.mocar.data.MocarBookingResponse {
	val t:MocarBookingResponse
	val token = jp.currentToken

	// A bare null, scalar or array gives the fallback instead of throwing. For an array,
	// skipChildren moves past it so the caller's parser stays in step.
	if (token != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
	    jp.skipChildren()
	    return defaultValue()
	}

	var data:com.zallerex.mobikeapp.mocar.data.UserMocarBooking = com.zallerex.mobikeapp.mocar.data.UserMocarBooking.getEmpty()
	while(jp.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
	    val fieldName = jp.currentName
	    jp.nextToken()

	    when(fieldName) {
		"data" ->{ data = com.zallerex.mobikeapp.mocar.data.UserMocarBooking.parse(jp) }
		else -> e.a.a(fieldName, MocarBookingResponse)
	    }
	    // After a nested parse the parser already sits on that object's END_OBJECT, so this does
	    // nothing. Under an unknown key holding an object or array it skips the whole value, so
	    // the next nextToken lands on a field name or the closing brace.
	    jp.skipChildren()
	}
	t = com.zallerex.mobikeapp.mocar.data.MocarBookingResponse(data)
	return t
    }

    @Throws(java.io.IOException::class)
    protected fun serializeBooking(t: com.zallerex.mobikeapp.mocar.data.MocarBookingResponse, jg: com.fasterxml.jackson.core.JsonGenerator) {
	jg.writeFieldName("data")
	com.zallerex.mobikeapp.mocar.data.UserMocarBooking.serialize(t.data, jg, true)
    }
    }
}
