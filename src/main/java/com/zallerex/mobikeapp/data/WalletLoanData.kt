/*
 * Holds three menu strings (link, subtitle and title) and converts them to and from JSON by
 * stepping a streaming Jackson parser and generator by hand. The companion's parse reads the
 * object the parser currently sits on. serializeFields writes the same three keys. getEmpty
 * supplies the all-blank instance, which serves as the fallback result and as the starting value
 * inside WalletLoanResponse.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class WalletLoanData(val menuLink: String, val menuSubTitle: String, val menuTitle: String) : Serializable {
    companion object Companion : f<WalletLoanData>() {
        @JvmField val empty = WalletLoanData("", "", "")

        override fun getEmpty(): WalletLoanData {
            return empty
        }

        override fun parse(jp: JsonParser): WalletLoanData {
            var menuLink = ""
            var menuSubTitle = ""
            var menuTitle = ""
            // Precondition: the parser must already be on this object's START_OBJECT. Any other
            // token is skipped whole and yields the shared empty instance.
            if (jp.currentToken === JsonToken.START_OBJECT) {
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    jp.nextToken() // move to value
                    // Keys match exactly. A missing key keeps its blank default, and a repeated
                    // key keeps the last value. getValueAsString("") turns null, object or array
                    // values into "", while numbers become their text, so 5 gives "5".
                    when (fieldName) {
                        "menuLink" ->
                            menuLink = jp.getValueAsString("")
                        "menuSubTitle" ->
                            menuSubTitle = jp.getValueAsString("")
                        "menuTitle" ->
                            menuTitle = jp.getValueAsString("")
                        else -> {
                            e.a.a(fieldName, WalletLoanData)
                        }
                    }
                    // After an object or array value this skips to its matching end token, so the
                    // loop resumes at the next key. After a scalar it does nothing.
                    jp.skipChildren()
                }
            } else {
                // On an array this consumes through its END_ARRAY. On a scalar or null the parser
                // does not move, so the caller's next nextToken still lands correctly.
                jp.skipChildren()
                return getEmpty()
            }
            return WalletLoanData(menuLink, menuSubTitle, menuTitle)
        }

        override fun serializeFields(t: WalletLoanData, jg: JsonGenerator) {
            jg.writeStringField("menuLink", t.menuLink)
            jg.writeStringField("menuSubTitle", t.menuSubTitle)
            jg.writeStringField("menuTitle", t.menuTitle)
        }
    }
}
