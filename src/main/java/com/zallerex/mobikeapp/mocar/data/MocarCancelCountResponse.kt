/*
 * Reads and writes a JSON object carrying a single integer under "data", with 0 used for anything
 * absent or unreadable. The companion's parse and serializeFields overrides forward to
 * parseCancelCount and serializeCancelCount.
 */
package com.zallerex.mobikeapp.mocar.data

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MocarCancelCountResponse(
    val data: Int
) : java.io.Serializable {
    companion object Companion : f<MocarCancelCountResponse>() {
	private val empty = MocarCancelCountResponse(0)

    override fun getEmpty(): MocarCancelCountResponse = defaultValue()

    @Throws(java.io.IOException::class)
    override fun parse(jp: com.fasterxml.jackson.core.JsonParser): MocarCancelCountResponse = parseCancelCount(jp)

    @Throws(java.io.IOException::class)
    override fun serializeFields(obj: MocarCancelCountResponse, jg: com.fasterxml.jackson.core.JsonGenerator) {
	serializeCancelCount(obj, jg)
    }

    fun defaultValue(): com.zallerex.mobikeapp.mocar.data.MocarCancelCountResponse = empty

    @Throws(java.io.IOException::class)
    fun parseCancelCount(jp: com.fasterxml.jackson.core.JsonParser): com.zallerex.mobikeapp.mocar.data.MocarCancelCountResponse {
	val t:MocarCancelCountResponse
	val token = jp.currentToken

	// Input such as a top-level null returns the shared zero-valued instance.
	if (token != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
	    jp.skipChildren()
	    return defaultValue()
	}

	// Stays 0 when the key is missing, so {} and {"data": 0} parse to equal results.
	var data:Int = 0
	while(jp.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
	    val fieldName = jp.currentName
	    jp.nextToken()

	    // Jackson's valueAsInt coerces where it can: {"data": "5"} gives 5 and {"data": null}
	    // gives 0. A repeated key keeps the last value, since each match overwrites the local.
	    when(fieldName) {
		"data" -> data = jp.valueAsInt
		else -> e.a.a(fieldName, MocarCancelCountResponse)
	    }
	    jp.skipChildren()
	}
	t = com.zallerex.mobikeapp.mocar.data.MocarCancelCountResponse(data)
	return t
    }

    @Throws(java.io.IOException::class)
    protected fun serializeCancelCount(t: com.zallerex.mobikeapp.mocar.data.MocarCancelCountResponse, jg: com.fasterxml.jackson.core.JsonGenerator) {
	// Only the field itself is written here; no object start or end is emitted by this method.
	jg.writeNumberField("data", t.data)
    }
    }
}
