/*
 * Holds a lock state made of status, orgLockStatus and an optional errorcode, and converts it to
 * and from JSON. parse leaves errorcode null unless that key appears, in which case it reads the
 * value through d.g().nullAdapter(). serializeFields always writes status and orgLockStatus, and
 * writes errorcode only when it is non-null.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.d
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class LockStateApi(
    @JvmField val status: Int,
    @JvmField val errorcode: Int?,
    @JvmField val orgLockStatus: Int) : Serializable {

    companion object : f<LockStateApi>() {
        override fun getEmpty() = empty
        /**
         * empty has a null errorcode, while the two required fields default to 0.
         */
        @JvmField val empty = LockStateApi(0, null, 0)

        override fun parse(jp: JsonParser): LockStateApi {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // Null here means the errorcode key was not sent; the Int fields default to 0 instead,
            // so a missing status cannot be told apart from a status of 0.
            var errorcode: Int? = null
            var status = 0
            var orgLockStatus = 0
            // Fields may come in any order; each branch overwrites its local, so a duplicate key
            // keeps its last value.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "status" -> status = jp.valueAsInt
                    "errorcode" -> errorcode = d.g().nullAdapter().parse(jp)
                    "orgLockStatus" -> orgLockStatus = jp.valueAsInt
                    // unrecognized field
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return LockStateApi(status, errorcode, orgLockStatus)
        }

        override fun serializeFields(t: LockStateApi, jg: JsonGenerator) {
            jg.writeNumberField("status", t.status)
            // a null errorcode is left out
            if (t.errorcode != null) {
                // Output written without this key parses back with errorcode left null.
                jg.writeFieldName("errorcode")
                d.g().serialize(t.errorcode, jg, true)
            }
            jg.writeNumberField("orgLockStatus", t.orgLockStatus)
        }
    }
}
