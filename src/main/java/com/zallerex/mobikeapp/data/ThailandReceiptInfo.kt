/*
 * Converts a flat JSON object of four receipt strings to a ThailandReceiptInfo and back with
 * Jackson's streaming API. parse takes keys in any order and sets each missing or null one to "".
 * serializeFields always writes all four keys, so after a parse and a write, keys that were absent
 * from the input appear as empty strings.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class ThailandReceiptInfo(
    @JvmField val email: String,
    @JvmField val useraddress: String,
    @JvmField val username: String,
    @JvmField val taxid: String
) : Serializable {

    companion object : f<ThailandReceiptInfo>() {
        override fun getEmpty() = empty
        @JvmField val empty: ThailandReceiptInfo = ThailandReceiptInfo("", "", "", "")

        override fun parse(jp: JsonParser): ThailandReceiptInfo {
            // Input that is not an object, such as a bare string or null, is skipped and yields
            // the all-blank empty instance.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var email = ""
            var useraddress = ""
            var username = ""
            var taxid = ""
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "email" -> {
                        email = jp.getValueAsString("")
                    }
                    "useraddress" -> {
                        useraddress = jp.getValueAsString("")
                    }
                    "username" -> {
                        username = jp.getValueAsString("")
                    }
                    "taxid" -> {
                        taxid = jp.getValueAsString("")
                    }
                    else -> {
                        // Any key other than the four known ones is passed to e.a together with
                        // this companion, and its value is otherwise ignored.
                        e.a(fieldName, this)
                    }
                }
                jp.skipChildren()
            }
            return ThailandReceiptInfo(email, useraddress, username, taxid)
        }

        override fun serializeFields(t: ThailandReceiptInfo, jg: JsonGenerator) {
            jg.writeStringField("email", t.email)
            jg.writeStringField("useraddress", t.useraddress)
            jg.writeStringField("username", t.username)
            jg.writeStringField("taxid", t.taxid)
        }
    }
}
