/*
 * Maps the login answer's session object to and from LoginInfo with Jackson's streaming API.
 * Several JSON keys differ from the property names, and parse and serializeFields each spell them
 * out, so a renamed key must change in both. Missing fields take the same defaults as empty, and
 * input that is not an object gives empty itself.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * The signed-in user's session as the login answer gives it: ids, the token sent with each
 * request, the RSA key that encrypts sensitive parameters, the linked third-party accounts and the
 * account's state flags.
 */
data class LoginInfo(
    @JvmField val userId: String,
    @JvmField val mtUserId: String,
    @JvmField val mobileNo: String,
    @JvmField val authToken: String,
    @JvmField val rsaCode: String,
    @JvmField val ssoInfoList: List<SsoInfo>,
    @JvmField val isNew: Boolean,
    @JvmField val email: String,
    @JvmField val passwordState: Int,
    @JvmField val countrySelect: Boolean,
    @JvmField val needCollectConsent: Boolean,
    @JvmField val country: Int,
    @JvmField val userState: Int
) : Serializable {

    companion object : f<LoginInfo>() {
        override fun getEmpty() = empty
        /**
         * passwordState 1 and the China country id are the only non-blank defaults, and parse
         * starts from the same values.
         */
        @JvmField val empty = LoginInfo("", "", "", "", "", emptyList(), false, "", 1, false, false,
            CountryEnum.China.id, 0)

        override fun parse(jp: JsonParser): LoginInfo {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var userId = ""
            var mtUserId = ""
            var mobileNo = ""
            var authToken = ""
            var rsaCode = ""
            // The third-party list stays empty unless "userthirdparty" is present.
            var ssoInfoList = emptyList<SsoInfo>()
            var isNew = false
            var email = ""
            var passwordState = 1
            var countrySelect = false
            var needCollectConsent = false
            // The China id is also what getValueAsInt returns for a country value that cannot be
            // read as a number.
            var country = CountryEnum.China.id
            var userState = 0
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // Keys that differ: userid, mobileno, accesstoken and rsacode fill userId,
                // mobileNo, authToken and rsaCode; userthirdparty fills ssoInfoList; and
                // needSelectCountry fills countrySelect. A JSON null read as a string gives "".
                when (fieldName) {
                    "userid" -> userId = jp.getValueAsString("")
                    "mtUserId" -> mtUserId = jp.getValueAsString("")
                    "mobileno" -> mobileNo = jp.getValueAsString("")
                    "accesstoken" -> authToken = jp.getValueAsString("")
                    "rsacode" -> rsaCode = jp.getValueAsString("")
                    "userthirdparty" -> ssoInfoList = SsoInfo.arrayAdapter().parse(jp)
                    "isNew" -> isNew = jp.valueAsBoolean
                    "email" -> email = jp.getValueAsString("")
                    "passwordState" -> passwordState = jp.getValueAsInt(1)
                    "needSelectCountry" -> countrySelect = jp.valueAsBoolean
                    "needCollectConsent" -> needCollectConsent = jp.valueAsBoolean
                    "country" -> country = jp.getValueAsInt(CountryEnum.China.id)
                    "userState" -> userState = jp.valueAsInt
                    else -> e.a(fieldName, this)
                }
                // Skips the whole nested value of an unrecognised field, so the loop stays on
                // field names.
                jp.skipChildren()
            }
            return LoginInfo(userId, mtUserId, mobileNo, authToken, rsaCode, ssoInfoList, isNew, email,
                passwordState, countrySelect, needCollectConsent, country, userState)
        }

        /**
         * Writes every field under the key parse reads it from, so each field written is one that
         * parse reads back.
         */
        override fun serializeFields(t: LoginInfo, jg: JsonGenerator) {
            jg.writeStringField("userid", t.userId)
            jg.writeStringField("mtUserId", t.mtUserId)
            jg.writeStringField("mobileno", t.mobileNo)
            jg.writeStringField("accesstoken", t.authToken)
            jg.writeStringField("rsacode", t.rsaCode)
            jg.writeFieldName("userthirdparty")
            // The list goes through the same SsoInfo array adapter that parse uses.
            SsoInfo.arrayAdapter().serialize(t.ssoInfoList, jg, true)
            jg.writeBooleanField("isNew", t.isNew)
            jg.writeStringField("email", t.email)
            jg.writeNumberField("passwordState", t.passwordState)
            jg.writeBooleanField("needSelectCountry", t.countrySelect)
            jg.writeBooleanField("needCollectConsent", t.needCollectConsent)
            jg.writeNumberField("country", t.country)
            jg.writeNumberField("userState", t.userState)
        }
    }
}
