/*
 * Converts one JSON object to and from an immutable AdxInfo value using Jackson's streaming parser
 * and generator. parseInfo walks the object token by token. It stores each recognised key in a
 * local variable whose starting value matches the shared empty instance, then builds the result
 * once END_OBJECT is reached. The nested "ads" and "recordInfo" objects are handed to Ad.parse and
 * AdxRecordInfo.parse. serializeFields writes the same keys back, delegating the nested objects to
 * their own serialize calls. The getEmpty and parse overrides simply forward to emptyInfo and
 * parseInfo.
 */
package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * Every property is a constructor parameter, so the generated equals, hashCode and copy cover all
 * of them. Adding a property means updating four places in step: the empty instance, a local
 * variable in parseInfo, the constructor call at the end of parseInfo, and serializeFields.
 */
data class AdxInfo(

        val id: Long,
        val type: Int,
        val dspType: String,
        val isSendGender: Boolean,
        val requestId: String,
        val popupStyle: Int,
        val bubbleIcon: String,
        val shareIcon2X: String,
        val stayHour: Int,
        val bubbleInfo: String,
        val bubbleLColor: String,
        val bubbleTColor: String,
        val bubbleRColor: String,
        val shareTitle: String,
        val shareBack: String,
        val wechatInfo: String,
        val sheetIndex: Int,
        val ads: Ad,
        val recordInfo: AdxRecordInfo,
        val classicIcon: String,
        val classicClickIcon: String,
        val liteIcon: String,
        val liteClickIcon: String,
        val title: String,
        val subTitle: String,
        val icon: String,
        val clickIcon: String,
        val operateType: Int,
        val activityCar: Int,
        val ambienceType: Boolean,
        val ambienceIcon: String,
        val locateIcon: String,
        val unlockIcon: String,
        val parkIcon: String,
        val clickParkIcon: String,
        val parkTitle: String,
        val parkLink: String,
        val parkingType: Int,
        val returnCarLink: String,
        val popupUrlSM: String,
        val unlockBannerImage: String,
        val unlockBannerLink: String,
        val titleIcon: String,
        val parkTitleRiding: String,
        val titleParkIcon: String,
        val name: String,
        val endTime: Long,
        val promiseShow: Boolean,
        val image: String,
        val link: String

) : Serializable {
    // The companion doubles as the object parser for this type, supplying the empty value, parsing
    // and field serialization.
    companion object : f<AdxInfo>() {

        /**
         * One shared instance is safe to hand out repeatedly because every property is a val.
         * Arguments are positional, so each literal must line up with the constructor order. For
         * example, the eighteenth argument must be Ad.getEmpty() to fill the ads slot, and the
         * nineteenth must be AdxRecordInfo.getEmpty() for recordInfo.
         */
        private val empty: AdxInfo = AdxInfo(0, 0, "", false, "", 0, "", "", 0, "", "", "", "", "",
                "", "", 0, Ad.getEmpty(), AdxRecordInfo.getEmpty(),
                "", "", "", "", "", "", "", "",
                0, 0, false, "", "", "", "",
                "", "", "", 0, "", "",
                "", "", "", "", "", "",
                0, false, "", "")

        /**
         * Returns the same object on every call rather than building a new one.
         */
        fun emptyInfo(): AdxInfo = empty

        /**
         * Expects the parser to be on the first token of the value, not on its field name. On
         * return the parser is on that value's last token, so the caller's next nextToken() moves
         * past it.
         */
        fun parseInfo(jp: JsonParser): AdxInfo {
            // An array, scalar or JSON null here yields the empty instance. skipChildren consumes
            // the whole array when the token is START_ARRAY and does nothing for a scalar, so the
            // caller's position stays consistent either way.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return emptyInfo()
            }

            // These defaults are exactly the values in the empty instance. As a result, a key
            // missing from the JSON leaves that property identical to emptyInfo().
            var id: Long = 0
            var type: Int = 0
            var dspType: String = ""
            var isSendGender: Boolean = false
            var requestId: String = ""
            var popupStyle: Int = 0
            var bubbleIcon: String = ""
            var shareIcon2X: String = ""
            var stayHour: Int = 0
            var bubbleInfo: String = ""
            var bubbleLColor: String = ""
            var bubbleTColor: String = ""
            var bubbleRColor: String = ""
            var shareTitle: String = ""
            var shareBack: String = ""
            var wechatInfo: String = ""
            var sheetIndex: Int = 0
            var ads: Ad = Ad.getEmpty()
            var recordInfo: AdxRecordInfo = AdxRecordInfo.getEmpty()
            var classicIcon: String = ""
            var classicClickIcon: String = ""
            var liteIcon: String = ""
            var liteClickIcon: String = ""
            var title: String = ""
            var subTitle: String = ""
            var icon: String = ""
            var clickIcon: String = ""
            var operateType: Int = 0
            var activityCar: Int = 0
            var ambienceType: Boolean = false
            var ambienceIcon: String = ""
            var locateIcon: String = ""
            var unlockIcon: String = ""
            var parkIcon: String = ""
            var clickParkIcon: String = ""
            var parkTitle: String = ""
            var parkLink: String = ""
            var parkingType: Int = 0
            var returnCarLink: String = ""
            var popupUrlSM: String = ""
            var unlockBannerImage: String = ""
            var unlockBannerLink: String = ""
            var titleIcon: String = ""
            var parkTitleRiding: String = ""
            var titleParkIcon: String = ""
            var name: String = ""
            var endTime: Long = 0
            var promiseShow: Boolean = false
            var image: String = ""
            var link: String = ""

            // Each pass starts on a FIELD_NAME token and ends on the last token of that field's
            // value, so the next nextToken() returns either another FIELD_NAME or the closing
            // END_OBJECT.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                // The name has to be read before advancing, because after the next call the
                // current token is the value and no longer the key.
                val fieldName = jp.currentName
                jp.nextToken()
                // Assignments overwrite, so when a key appears twice the last value wins. For
                // {"id":1,"id":2}, id ends up as 2.
                when (fieldName) {
                    ("id") -> {
                        // Jackson's valueAsLong converts where it can and falls back to 0
                        // otherwise. A JSON string "42" becomes 42, while null or an object
                        // becomes 0.
                        id = jp.valueAsLong
                    }
                    ("type") -> {
                        // valueAsInt uses the same coercion with a default of 0. A boolean true
                        // becomes 1.
                        type = jp.valueAsInt
                    }
                    ("dspType") -> {
                        // The "" argument is returned for JSON null and for arrays or objects.
                        // Strings therefore never end up null, and the non-null String type holds.
                        dspType = jp.getValueAsString("")
                    }
                    ("isSendGender") -> {
                        // valueAsBoolean gives true for JSON true, for a non-zero integer, and for
                        // the string "true". Anything else gives false.
                        isSendGender = jp.valueAsBoolean
                    }
                    ("requestId") -> {
                        requestId = jp.getValueAsString("")
                    }
                    ("popupStyle") -> {
                        popupStyle = jp.valueAsInt
                    }
                    ("bubbleIcon") -> {
                        bubbleIcon = jp.getValueAsString("")
                    }
                    ("shareIcon2X") -> {
                        shareIcon2X = jp.getValueAsString("")
                    }
                    ("stayHour") -> {
                        stayHour = jp.valueAsInt
                    }
                    ("bubbleInfo") -> {
                        bubbleInfo = jp.getValueAsString("")
                    }
                    ("bubbleLColor") -> {
                        bubbleLColor = jp.getValueAsString("")
                    }
                    ("bubbleTColor") -> {
                        bubbleTColor = jp.getValueAsString("")
                    }
                    ("bubbleRColor") -> {
                        bubbleRColor = jp.getValueAsString("")
                    }
                    ("shareTitle") -> {
                        shareTitle = jp.getValueAsString("")
                    }
                    ("shareBack") -> {
                        shareBack = jp.getValueAsString("")
                    }
                    ("wechatInfo") -> {
                        wechatInfo = jp.getValueAsString("")
                    }
                    ("sheetIndex") -> {
                        sheetIndex = jp.valueAsInt
                    }
                    ("ads") -> {
                        // Ad.parse receives the parser on the value's first token. The following
                        // skipChildren then reaches the end of a nested object that this call did
                        // not consume.
                        ads = Ad.parse(jp)
                    }
                    ("recordInfo") -> {
                        // The same delegation as for "ads", this time to AdxRecordInfo's own
                        // parser.
                        recordInfo = AdxRecordInfo.parse(jp)
                    }
                    ("classicIcon") -> {
                        classicIcon = jp.getValueAsString("")
                    }
                    ("classicClickIcon") -> {
                        classicClickIcon = jp.getValueAsString("")
                    }
                    ("liteIcon") -> {
                        liteIcon = jp.getValueAsString("")
                    }
                    ("liteClickIcon") -> {
                        liteClickIcon = jp.getValueAsString("")
                    }
                    ("title") -> {
                        title = jp.getValueAsString("")
                    }
                    ("subTitle") -> {
                        subTitle = jp.getValueAsString("")
                    }
                    ("icon") -> {
                        icon = jp.getValueAsString("")
                    }
                    ("clickIcon") -> {
                        clickIcon = jp.getValueAsString("")
                    }
                    ("operateType") -> {
                        operateType = jp.valueAsInt
                    }
                    ("activityCar") -> {
                        activityCar = jp.valueAsInt
                    }
                    ("ambienceType") -> {
                        ambienceType = jp.valueAsBoolean
                    }
                    ("ambienceIcon") -> {
                        ambienceIcon = jp.getValueAsString("")
                    }
                    ("locateIcon") -> {
                        locateIcon = jp.getValueAsString("")
                    }
                    ("unlockIcon") -> {
                        unlockIcon = jp.getValueAsString("")
                    }
                    ("parkIcon") -> {
                        parkIcon = jp.getValueAsString("")
                    }
                    ("clickParkIcon") -> {
                        clickParkIcon = jp.getValueAsString("")
                    }
                    ("parkTitle") -> {
                        parkTitle = jp.getValueAsString("")
                    }
                    ("parkLink") -> {
                        parkLink = jp.getValueAsString("")
                    }
                    ("parkingType") -> {
                        parkingType = jp.valueAsInt
                    }
                    ("returnCarLink") -> {
                        returnCarLink = jp.getValueAsString("")
                    }
                    ("popupUrlSM") -> {
                        popupUrlSM = jp.getValueAsString("")
                    }
                    ("unlockBannerImage") -> {
                        unlockBannerImage = jp.getValueAsString("")
                    }
                    ("unlockBannerLink") -> {
                        unlockBannerLink = jp.getValueAsString("")
                    }
                    ("titleIcon") -> {
                        titleIcon = jp.getValueAsString("")
                    }
                    ("parkTitleRiding") -> {
                        parkTitleRiding = jp.getValueAsString("")
                    }
                    ("titleParkIcon") -> {
                        titleParkIcon = jp.getValueAsString("")
                    }
                    ("name") -> {
                        name = jp.getValueAsString("")
                    }
                    ("endTime") -> {
                        endTime = jp.valueAsLong
                    }
                    ("promiseShow") -> {
                        promiseShow = jp.valueAsBoolean
                    }
                    ("image") -> {
                        image = jp.getValueAsString("")
                    }
                    ("link") -> {
                        link = jp.getValueAsString("")
                    }
                    // fields this model does not know about
                    else -> e.a(fieldName, this)
                }
                // Without this call, a value of the wrong shape would throw the loop off. For
                // example, {"title":{"a":1}} sets title to "" but leaves the parser on
                // START_OBJECT, and the next nextToken() would land on the inner "a" instead of
                // the next outer key. For scalar values this call does nothing.
                jp.skipChildren()
            }
            // The arguments are positional and must follow the constructor's declaration order
            // exactly. Neighbouring properties of the same type, such as the many String icons,
            // would be swapped silently rather than cause a compile error.
            return AdxInfo(id, type, dspType, isSendGender, requestId,
                    popupStyle, bubbleIcon, shareIcon2X, stayHour, bubbleInfo,
                    bubbleLColor, bubbleTColor, bubbleRColor, shareTitle, shareBack,
                    wechatInfo, sheetIndex, ads, recordInfo, classicIcon,
                    classicClickIcon, liteIcon, liteClickIcon, title, subTitle,
                    icon, clickIcon, operateType, activityCar, ambienceType,
                    ambienceIcon, locateIcon, unlockIcon, parkIcon, clickParkIcon,
                    parkTitle, parkLink, parkingType, returnCarLink, popupUrlSM,
                    unlockBannerImage, unlockBannerLink, titleIcon, parkTitleRiding, titleParkIcon,
                    name, endTime, promiseShow, image, link)
        }

        /**
         * Both overrides delegate, so code using the base type gets the same shared empty instance
         * and the same parsing rules as direct calls.
         */
        override fun getEmpty(): AdxInfo = emptyInfo()
        override fun parse(parser: JsonParser): AdxInfo = parseInfo(parser)

        /**
         * Only the member fields are written here, never the braces around them. Keys must match
         * the strings parseInfo checks, otherwise a written field would come back as its default
         * on the next parse. Since every property is always written, even empty strings and zeros
         * appear in the output.
         */
        protected override fun serializeFields(t: AdxInfo, jg: JsonGenerator) {
            // writeNumberField has Long and Int overloads, so id and endTime are written as longs
            // and the Int properties as ints. Parsing reads them back with the matching
            // valueAsLong or valueAsInt.
            jg.writeNumberField("id", t.id)
            jg.writeNumberField("type", t.type)
            jg.writeStringField("dspType", t.dspType)
            jg.writeBooleanField("isSendGender", t.isSendGender)
            jg.writeStringField("requestId", t.requestId)
            jg.writeNumberField("popupStyle", t.popupStyle)
            jg.writeStringField("bubbleIcon", t.bubbleIcon)
            jg.writeStringField("shareIcon2X", t.shareIcon2X)
            jg.writeNumberField("stayHour", t.stayHour)
            jg.writeStringField("bubbleInfo", t.bubbleInfo)
            jg.writeStringField("bubbleLColor", t.bubbleLColor)
            jg.writeStringField("bubbleTColor", t.bubbleTColor)
            jg.writeStringField("bubbleRColor", t.bubbleRColor)
            jg.writeStringField("shareTitle", t.shareTitle)
            jg.writeStringField("shareBack", t.shareBack)
            jg.writeStringField("wechatInfo", t.wechatInfo)
            jg.writeNumberField("sheetIndex", t.sheetIndex)
            // A nested value needs its field name written separately before the nested serializer
            // is called. Ad.serialize then writes the value that belongs to that name.
            jg.writeFieldName("ads")
            Ad.serialize(t.ads, jg, true)
            // The same pattern as "ads": the name first, then AdxRecordInfo.serialize writes the
            // value.
            jg.writeFieldName("recordInfo")
            AdxRecordInfo.serialize(t.recordInfo, jg, true)
            jg.writeStringField("classicIcon", t.classicIcon)
            jg.writeStringField("classicClickIcon", t.classicClickIcon)
            jg.writeStringField("liteIcon", t.liteIcon)
            jg.writeStringField("liteClickIcon", t.liteClickIcon)
            jg.writeStringField("title", t.title)
            jg.writeStringField("subTitle", t.subTitle)
            jg.writeStringField("icon", t.icon)
            jg.writeStringField("clickIcon", t.clickIcon)
            jg.writeNumberField("operateType", t.operateType)
            jg.writeNumberField("activityCar", t.activityCar)
            jg.writeBooleanField("ambienceType", t.ambienceType)
            jg.writeStringField("ambienceIcon", t.ambienceIcon)
            jg.writeStringField("locateIcon", t.locateIcon)
            jg.writeStringField("unlockIcon", t.unlockIcon)
            jg.writeStringField("parkIcon", t.parkIcon)
            jg.writeStringField("clickParkIcon", t.clickParkIcon)
            jg.writeStringField("parkTitle", t.parkTitle)
            jg.writeStringField("parkLink", t.parkLink)
            jg.writeNumberField("parkingType", t.parkingType)
            jg.writeStringField("returnCarLink", t.returnCarLink)
            jg.writeStringField("popupUrlSM", t.popupUrlSM)
            jg.writeStringField("unlockBannerImage", t.unlockBannerImage)
            jg.writeStringField("unlockBannerLink", t.unlockBannerLink)
            jg.writeStringField("titleIcon", t.titleIcon)
            jg.writeStringField("parkTitleRiding", t.parkTitleRiding)
            jg.writeStringField("titleParkIcon", t.titleParkIcon)
            jg.writeStringField("name", t.name)
            jg.writeNumberField("endTime", t.endTime)
            jg.writeBooleanField("promiseShow", t.promiseShow)
            jg.writeStringField("image", t.image)
            // This is the last key written, matching the last constructor parameter. New keys
            // should be written here as well as read in parseInfo.
            jg.writeStringField("link", t.link)
        }
    }

}
