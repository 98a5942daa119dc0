/*
 * Reads and writes the member-info record as JSON using Jackson's streaming parser and generator.
 * parse walks one JSON object token by token, starting every field at the same default that the
 * shared empty instance uses, and builds an immutable MUserMemberInfo from whatever keys it finds.
 * serializeFields writes the properties back under the same keys, so output from it can be parsed
 * again. Nested records and the list are delegated to the companions of their own types.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * Immutable value with 27 properties; as a data class, equality and hashCode compare all of them,
 * so a parsed copy equals another when every field matches. Java serialization of an instance also
 * needs the nested types and the list to be serializable.
 */
data class MUserMemberInfo(
    val memberLevel: Int,
    val progress: Int,
    val comment: String,
    val freeUserTotalRideCount: Int,
    val freeUserRestRideCount: Int,
    val buyMvp: Int,
    val userConnectionRole: Int,
    val slaveCount: Int,
    val roleName: String,
    val parent: MUserMemberInfoParent?,
    val mvp: MUserMemberInfoMVP?,
    val autoPay: Int,
    val oldMvpMoney: Int,
    val mtUserId: String,
    val newMvpMoney: Int,
    val obMvpInfo: MOBMvpInfo?,
    val obMvp: Int,
    val cityAutoPay: Int,
    val ridingConfig: MRidingConfig?,
    val refundMvpInfo: MOBMvpInfo?,
    val hasFreeDepositCard: Int,
    val cityRidingConfig: List<MRidingConfig>,
    val userTag: String,
    val userState: Int,
    val userStateUrl: String,
    val userStateIcon: String,
    val userStateMsg: String
) : Serializable {

    /**
     * The companion is the codec for this type: it overrides getEmpty, parse and serializeFields
     * from its base, and callers reach the codec through the class name.
     */
    companion object : f<MUserMemberInfo>() {

        @JvmField val empty: MUserMemberInfo = MUserMemberInfo(
                0,
                0,
                "",
                0,
                0,
                0,
                0,
                0,
                "",
                null,
                null,
                0,
                0,
                "",
                0,
                null,
                0,
                0,
                null,
                null,
                0,
                emptyList<MRidingConfig>(),
                "",
                0,
                "",
                "",
                "")

        override fun getEmpty(): MUserMemberInfo {
            return empty
        }

        /**
         * Precondition: the parser must already sit on the first token of the value. A non-object
         * value yields the empty instance, and so does an empty object, since no default gets
         * overwritten.
         */
        override fun parse(jp: JsonParser): MUserMemberInfo {
            // For an array, skipChildren steps past its whole content, so the caller resumes after
            // it. For a scalar or null it does nothing.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            // Each local starts at the value used by empty, so a missing key leaves that default.
            // For example, {"memberLevel":3} yields empty with only memberLevel set to 3.
            var memberLevel = 0
            var progress = 0
            var comment = ""
            var freeUserTotalRideCount = 0
            var freeUserRestRideCount = 0
            var buyMvp = 0
            var userConnectionRole = 0
            var slaveCount = 0
            var roleName = ""
            var parent: MUserMemberInfoParent? = null
            var mvp: MUserMemberInfoMVP? = null
            var autoPay = 0
            var oldMvpMoney = 0
            var mtUserId = ""
            var newMvpMoney = 0
            var obMvpInfo: MOBMvpInfo? = null
            var obMvp = 0
            var cityAutoPay = 0
            var ridingConfig: MRidingConfig? = null
            var refundMvpInfo: MOBMvpInfo? = null
            var hasFreeDepositCard = 0
            var cityRidingConfig = emptyList<MRidingConfig>()
            var userTag = ""
            var userState = 0
            var userStateUrl = ""
            var userStateIcon = ""
            var userStateMsg = ""
            // Each pass starts on a FIELD_NAME token, and the object's closing END_OBJECT ends the
            // loop. A key that appears twice is assigned twice, so its last value wins.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Moves from the key to its value, so every branch below reads the value token,
                // not the name.
                jp.nextToken()

                when (fieldName) {
                    "memberLevel" -> {
                        // valueAsInt converts where it can: a numeric string such as "5" gives 5.
                        // A null, an object or a non-numeric string gives 0 instead of throwing.
                        memberLevel = jp.valueAsInt
                    }

                    "progress" -> {
                        progress = jp.valueAsInt
                    }

                    "comment" -> {
                        // A JSON null or an object falls back to "". A number is returned as its
                        // text, so 42 becomes "42".
                        comment = jp.getValueAsString("")
                    }

                    "freeUserTotalRideCount" -> {
                        freeUserTotalRideCount = jp.valueAsInt
                    }

                    "freeUserRestRideCount" -> {
                        freeUserRestRideCount = jp.valueAsInt
                    }

                    "buyMvp" -> {
                        buyMvp = jp.valueAsInt
                    }

                    "userConnectionRole" -> {
                        userConnectionRole = jp.valueAsInt
                    }

                    "slaveCount" -> {
                        slaveCount = jp.valueAsInt
                    }

                    "roleName" -> {
                        roleName = jp.getValueAsString("")
                    }

                    "parent" -> {
                        // The nested record is parsed from the current value token. When the key
                        // is absent, the local keeps its null default.
                        parent = MUserMemberInfoParent.nullAdapter().parse(jp)
                    }

                    "mvp" -> {
                        mvp = MUserMemberInfoMVP.nullAdapter().parse(jp)
                    }

                    "autoPay" -> {
                        autoPay = jp.valueAsInt
                    }

                    "oldMvpMoney" -> {
                        oldMvpMoney = jp.valueAsInt
                    }

                    "mtUserId" -> {
                        mtUserId = jp.getValueAsString("")
                    }

                    "newMvpMoney" -> {
                        newMvpMoney = jp.valueAsInt
                    }

                    "obMvpInfo" -> {
                        obMvpInfo = MOBMvpInfo.nullAdapter().parse(jp)
                    }

                    "obMvp" -> {
                        obMvp = jp.valueAsInt
                    }

                    "cityAutoPay" -> {
                        cityAutoPay = jp.valueAsInt
                    }

                    "ridingConfig" -> {
                        ridingConfig = MRidingConfig.nullAdapter().parse(jp)
                    }

                    "refundMvpInfo" -> {
                        refundMvpInfo = MOBMvpInfo.nullAdapter().parse(jp)
                    }

                    "hasFreeDepositCard" -> {
                        hasFreeDepositCard = jp.valueAsInt
                    }

                    "cityRidingConfig" -> {
                        // The list is built element by element by MRidingConfig's adapter. When
                        // the key is absent, it stays an empty list rather than null.
                        cityRidingConfig = MRidingConfig.nullAdapter().arrayAdapter().parse(jp)
                    }

                    "user-tag" -> {
                        // The JSON key is "user-tag" while the property is userTag.
                        // serializeFields writes the same key, so the two stay in step.
                        userTag = jp.getValueAsString("")
                    }

                    "userState" -> {
                        userState = jp.valueAsInt
                    }

                    "userStateUrl" -> {
                        userStateUrl = jp.getValueAsString("")
                    }

                    "userStateIcon" -> {
                        userStateIcon = jp.getValueAsString("")
                    }

                    "userStateMsg" -> {
                        userStateMsg = jp.getValueAsString("")
                    }

                    else -> {
                        // unknown field names are reported to the parser helper
                        e.a(fieldName, this)
                    }
                }
                // skipChildren only acts when the current token is START_OBJECT or START_ARRAY. It
                // steps over a structured value that no branch consumed, such as an unknown key
                // holding an object or an object where a number was expected. This keeps the next
                // nextToken landing on a field name or the closing brace.
                jp.skipChildren()
            }
            // Arguments are positional and must follow the constructor's order. Swapping two Int
            // or String locals would still compile but would fill the wrong properties.
            return MUserMemberInfo(
                    memberLevel,
                    progress,
                    comment,
                    freeUserTotalRideCount,
                    freeUserRestRideCount,
                    buyMvp,
                    userConnectionRole,
                    slaveCount,
                    roleName,
                    parent,
                    mvp,
                    autoPay,
                    oldMvpMoney,
                    mtUserId,
                    newMvpMoney,
                    obMvpInfo,
                    obMvp,
                    cityAutoPay,
                    ridingConfig,
                    refundMvpInfo,
                    hasFreeDepositCard,
                    cityRidingConfig,
                    userTag,
                    userState,
                    userStateUrl,
                    userStateIcon,
                    userStateMsg)
        }

        /**
         * Writes only name/value pairs and never opens or closes the object, so it must be called
         * while an object is open on jg.
         */
        override fun serializeFields(
            t: MUserMemberInfo,
            jg: JsonGenerator) {
            jg.writeNumberField("memberLevel", t.memberLevel)
            jg.writeNumberField("progress", t.progress)
            jg.writeStringField("comment", t.comment)
            jg.writeNumberField("freeUserTotalRideCount", t.freeUserTotalRideCount)
            jg.writeNumberField("freeUserRestRideCount", t.freeUserRestRideCount)
            jg.writeNumberField("buyMvp", t.buyMvp)
            jg.writeNumberField("userConnectionRole", t.userConnectionRole)
            jg.writeNumberField("slaveCount", t.slaveCount)
            jg.writeStringField("roleName", t.roleName)
            // A null nested record is left out entirely rather than written as JSON null. parse
            // then leaves it null because the key is absent, so a round trip keeps it null.
            if (t.parent != null) {
                jg.writeFieldName("parent")
                MUserMemberInfoParent.serialize(
                        t.parent,
                        jg,
                        true)
            }
            if (t.mvp != null) {
                jg.writeFieldName("mvp")
                MUserMemberInfoMVP.serialize(
                        t.mvp,
                        jg,
                        true)
            }
            jg.writeNumberField("autoPay", t.autoPay)
            jg.writeNumberField("oldMvpMoney", t.oldMvpMoney)
            jg.writeStringField("mtUserId", t.mtUserId)
            jg.writeNumberField("newMvpMoney", t.newMvpMoney)
            if (t.obMvpInfo != null) {
                jg.writeFieldName("obMvpInfo")
                MOBMvpInfo.serialize(
                        t.obMvpInfo,
                        jg,
                        true)
            }
            jg.writeNumberField("obMvp", t.obMvp)
            jg.writeNumberField("cityAutoPay", t.cityAutoPay)
            if (t.ridingConfig != null) {
                jg.writeFieldName("ridingConfig")
                MRidingConfig.serialize(
                        t.ridingConfig,
                        jg,
                        true)
            }
            if (t.refundMvpInfo != null) {
                jg.writeFieldName("refundMvpInfo")
                MOBMvpInfo.serialize(
                        t.refundMvpInfo,
                        jg,
                        true)
            }
            jg.writeNumberField("hasFreeDepositCard", t.hasFreeDepositCard)
            // Unlike the nullable records, the list is always written, so an empty list comes out
            // as [] and parses back to an empty list.
            jg.writeFieldName("cityRidingConfig")
            MRidingConfig.nullAdapter().arrayAdapter().serialize(
                    t.cityRidingConfig,
                    jg,
                    true)
            // Uses the hyphenated key that parse matches, not the property name.
            jg.writeStringField("user-tag", t.userTag)
            jg.writeNumberField("userState", t.userState)
            jg.writeStringField("userStateUrl", t.userStateUrl)
            jg.writeStringField("userStateIcon", t.userStateIcon)
            // Strings are written as they are; an empty userStateMsg comes out as "" and parses
            // back to "".
            jg.writeStringField("userStateMsg", t.userStateMsg)
        }
    }
}
