package com.zallerex.mobikeapp.mocar.data

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * Immutable wrapper for a booking payload under a single "data" key. The companion supplies the
 * parse and serialize hooks.
 */
data class MocarBookingResponse(
    val data: com.zallerex.mobikeapp.mocar.data.UserMocarBooking
) : java.io.Serializable {
    companion object Companion : f() {
	/**
	 * One shared empty instance. Because the class is immutable, defaultValue() can hand out the
	 * same object every time.
	 */
	private val empty = MocarBookingResponse(com.zallerex.mobikeapp.mocar.data.UserMocarBooking.defaultValue())

    override fun getEmpty(): Any = defaultValue()

    @Throws(java.io.IOException::class)
    override fun parse(jp: com.fasterxml.jackson.core.JsonParser): Any = parseBooking(jp)

    @Throws(java.io.IOException::class)
    override fun serializeFields(obj: Any, jg: com.fasterxml.jackson.core.JsonGenerator) {
	serializeBooking(obj as com.zallerex.mobikeapp.mocar.data.MocarBookingResponse, jg)
    }

    fun defaultValue(): com.zallerex.mobikeapp.mocar.data.MocarBookingResponse = empty

    @Throws(java.io.IOException::class)
    fun parseBooking(jp: com.fasterxml.jackson.core.JsonParser): com.zallerex.mobikeapp.mocar.data.MocarBookingResponse {
	val t:MocarBookingResponse
	val token = jp.l()

	// Any non-object value, such as null, an array or a scalar, yields the shared default instead
	// of throwing.
	if (token != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
	    jp.j()
	    return defaultValue()
	}

	// If the "data" key is absent, the nested booking's default is kept.
	var data:com.zallerex.mobikeapp.mocar.data.UserMocarBooking = com.zallerex.mobikeapp.mocar.data.UserMocarBooking.defaultValue()
	while(jp.f() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
	    val fieldName = jp.s()
	    jp.f()

	    // If a key is repeated, the last occurrence wins because each match overwrites the local.
	    when(fieldName) {
		"data" ->{ data = com.zallerex.mobikeapp.mocar.data.UserMocarBooking.parse(jp) }
		else -> e.a_4.a(fieldName, MocarBookingResponse)
	    }
	    jp.j()
	}
	t = com.zallerex.mobikeapp.mocar.data.MocarBookingResponse(data)
	return t
    }

    @Throws(java.io.IOException::class)
    protected fun serializeBooking(t: com.zallerex.mobikeapp.mocar.data.MocarBookingResponse, jg: com.fasterxml.jackson.core.JsonGenerator) {
	jg.a("data")
	com.zallerex.mobikeapp.mocar.data.UserMocarBooking.serialize(t.data, jg, true)
    }
    }
}
