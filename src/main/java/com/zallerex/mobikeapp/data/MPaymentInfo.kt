/*
 * Holds a flat record of numbers, strings, flags, three optional nested objects and a list, and
 * converts it to and from JSON with Jackson's streaming parser and generator. The companion
 * supplies one shared all-default instance, `empty`, a `parse` that walks a single JSON object
 * token by token into local variables before building the record, and a `serializeFields` that
 * writes each property back under the same key it is read from. `parse` expects the parser to
 * already sit on the object's START_OBJECT token; anything else yields `empty`. Keys missing from
 * the input keep the same defaults `empty` uses, and null nested objects are left out on write, so
 * reading that output back gives null for them again.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.IOException
import java.io.Serializable

data class MPaymentInfo (
    @JvmField val userUnSettleOrderAmount: Int,
    @JvmField val userUnSettleOrderId: String,
    @JvmField val userUnSettleBusinessId: Int,
    @JvmField val isInsuranceEnable: Boolean,
    @JvmField val isOBPageShow: Boolean,
    @JvmField val userCanBuyMonthCard: Int,
    @JvmField val balance: Int,
    @JvmField val shThirdAccount: Int,
    @JvmField val hasSHThirdAccount: Boolean,
    @JvmField val isThirdAccountVisible: Boolean,
    @JvmField val deposit: Int,
    @JvmField val freeDeposit: String,
    @JvmField val expireTime: Long,
    @JvmField val paySource: Int,
    @JvmField val redirectUrl: String,
    @JvmField val noAuthPay: Int,
    @JvmField val hasValidMonthCard: Int,
    @JvmField val monthCardName: String,
    @JvmField val monthCardExpireTime: Long,
    @JvmField val monthCardBackgroundUrl: String,
    @JvmField val userCanRenewCard: Int,
    @JvmField val freeUserCanBuyMonthCard: Int,
    @JvmField val locationCardTrade: Int,
    @JvmField val cardActive: Int,
    @JvmField val monthCardRestDays: Int,
    @JvmField val payFreeRiderUrl: String,
    @JvmField val payFreeRiderPicUrl: String,
    @JvmField val redPacketTotal: Long,
    @JvmField val wechatDeductionBalance: Int,
    @JvmField val doesUserHaveOpportunity: Boolean,
    @JvmField val myWalletMessage: String,
    @JvmField val carShareDeposit: MCarShareDeposit?,
    @JvmField val walletCardPic: String,
    @JvmField val walletCardName: String,
    @JvmField val walletCardTitle: String,
    @JvmField val walletCardLogo: String,
    @JvmField val walletCardStatusOne: String,
    @JvmField val walletCardStatusTwo: String,
    @JvmField val walletCardAction: String,
    @JvmField val walletCardPromotion: String,
    @JvmField val walletCardActionLink: String,
    @JvmField val autoRenewCode: Int,
    @JvmField val autoRenewMessage: String,
    @JvmField val autoRenewTitle: String,
    @JvmField val walletCardPicLink: String,
    @JvmField val fanciCardShareInfo: MFanciCardShareInfo?,
    @JvmField val hasValidFanciCard: Int,
    @JvmField val ridePanelFreeUserType: String,
    @JvmField val ridePanelFreeMessage: String,
    @JvmField val monthCardHint: String,
    @JvmField val redeemCardIndication: String,
    @JvmField val redeemCardUrl: String,
    @JvmField val monthCardDurationMins: Int,
    @JvmField val balanceTitle: String,
    @JvmField val balanceSubTitle: String,
    @JvmField val realBalance: Int,
    @JvmField val giftBalance: Int,
    @JvmField val flagBalance: Boolean,
    @JvmField val couponSale: CouponSale?,
    @JvmField val mtCard: String,
    @JvmField val mtCardCheckTitle: String,
    @JvmField val mtCardCheckContent: String,
    @JvmField val mtCardCheckButton1: String,
    @JvmField val mtCardCheckButton2: String,
    @JvmField val userCardsLists: List<UserCards>
) : Serializable {
    // Matches only the exact string "1": the default "" gives false, and so do " 1" and "01".
    // `parse` reads `mtCard` with `getValueAsString`, so a JSON number 1 arrives as "1" and also
    // makes this true.
    val isMtCardUser
        get() = mtCard == "1"

    // The companion is the JSON adapter for this type: it overrides `getEmpty`, `parse` and
    // `serializeFields`, and it is also the value passed to `e.a` for keys that `parse` does not
    // recognise.
    companion object : f<MPaymentInfo>() {
        /**
         * Returns the single shared `empty` instance rather than building a new one on each call.
         */
        override fun getEmpty() = empty
        /**
         * Arguments are positional and must follow the constructor's declaration order. Every
         * number is zero, every string is "", every flag is false, every nested object is null and
         * the list is empty. These are the same starting values `parse` gives its locals, so
         * parsing `{}` produces a value equal to this one.
         */
        @JvmField val empty = MPaymentInfo(
            0,
            "",
            0,
            false,
            false,
            0,
            0,
            0,
            false,
            false,
            0,
            "",
            0L,
            0,
            "",
            0,
            0,
            "",
            0L,
            "",
            0,
            0,
            0,
            0,
            0,
            "",
            "",
            0L,
            0,
            false,
            "",
            null,
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            0,
            "",
            "",
            "",
            null,
            0,
            "",
            "",
            "",
            "",
            "",
            0,
            "",
            "",
            0,
            0,
            false,
            null,
            "",
            "",
            "",
            "",
            "",
            emptyList()
        )

        /**
         * Reads one JSON object from the parser's current position. Nested objects and the card
         * list are handed to their own types' adapters, and scalar values are read with Jackson's
         * lenient `getValueAs*` accessors.
         */
        @Throws(IOException::class)
        override fun parse(jp: JsonParser): MPaymentInfo {
            // Does not advance the parser first, so the caller must already have moved onto the
            // object's opening token. A JSON null, a scalar or an array lands here.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                // For an array, this moves the parser past its matching end token so the caller
                // can continue after it; for a scalar or null it does nothing.
                jp.skipChildren()
                return empty
            }
            // Each local starts at the same value `empty` holds, so any key absent from the input
            // keeps that default. For example, `{"balance": 500}` yields a value equal to `empty`
            // except that `balance` is 500.
            var carShareDeposit: MCarShareDeposit? = null
            var fanciCardShareInfo: MFanciCardShareInfo? = null
            var couponSale: CouponSale? = null
            var userCardsLists: List<UserCards> = emptyList()
            var userUnSettleOrderId = ""
            var freeDeposit = ""
            var redirectUrl = ""
            var monthCardName = ""
            var monthCardBackgroundUrl = ""
            var payFreeRiderUrl = ""
            var payFreeRiderPicUrl = ""
            var myWalletMessage = ""
            var walletCardPic = ""
            var walletCardName = ""
            var walletCardTitle = ""
            var walletCardLogo = ""
            var walletCardStatusOne = ""
            var walletCardStatusTwo = ""
            var walletCardAction = ""
            var walletCardPromotion = ""
            var walletCardActionLink = ""
            var autoRenewMessage = ""
            var autoRenewTitle = ""
            var walletCardPicLink = ""
            var ridePanelFreeUserType = ""
            var ridePanelFreeMessage = ""
            var monthCardHint = ""
            var redeemCardIndication = ""
            var redeemCardUrl = ""
            var balanceTitle = ""
            var balanceSubTitle = ""
            var mtCard = ""
            var mtCardCheckTitle = ""
            var mtCardCheckContent = ""
            var mtCardCheckButton1 = ""
            var mtCardCheckButton2 = ""
            var expireTime = 0L
            var monthCardExpireTime = 0L
            var redPacketTotal = 0L
            var userUnSettleOrderAmount = 0
            var userUnSettleBusinessId = 0
            var isInsuranceEnable = false
            var isOBPageShow = false
            var userCanBuyMonthCard = 0
            var balance = 0
            var shThirdAccount = 0
            var hasSHThirdAccount = false
            var isThirdAccountVisible = false
            var deposit = 0
            var paySource = 0
            var noAuthPay = 0
            var hasValidMonthCard = 0
            var userCanRenewCard = 0
            var freeUserCanBuyMonthCard = 0
            var locationCardTrade = 0
            var cardActive = 0
            var monthCardRestDays = 0
            var wechatDeductionBalance = 0
            var doesUserHaveOpportunity = false
            var autoRenewCode = 0
            var hasValidFanciCard = 0
            var monthCardDurationMins = 0
            var realBalance = 0
            var giftBalance = 0
            var flagBalance = false
            // Each pass lands either on a FIELD_NAME token or on the END_OBJECT that closes this
            // object, and that closing token stops the loop.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                // The key has to be captured while the parser is still on the FIELD_NAME token,
                // before the next line moves it to the value.
                val fieldName = jp.currentName
                // Moves onto the value, so every branch below reads the current token as that
                // key's value.
                jp.nextToken()
                // Keys are matched exactly and case-sensitively, and branch order has no effect. A
                // key that appears twice overwrites the earlier value, so the last one wins. The
                // accessors are lenient: `getValueAsString("")` turns a number 5 into "5" and JSON
                // null into "". `valueAsInt` and `valueAsLong` turn "12" into 12 and "abc" into 0.
                // `valueAsBoolean` treats a nonzero integer as true and 0 as false. `flagBalance`
                // goes through `intToBoolean` instead of `valueAsBoolean`.
                when (fieldName) {
                    "monthCardExpireTime" -> monthCardExpireTime = jp.valueAsLong
                    "userCardsLists" -> userCardsLists = UserCards.arrayAdapter().parse(jp)
                    "redeemCardIndication" -> redeemCardIndication = jp.getValueAsString("")
                    "giftBalance" -> giftBalance = jp.valueAsInt
                    "payFreeRiderUrl" -> payFreeRiderUrl = jp.getValueAsString("")
                    "userUnSettleOrderId" -> userUnSettleOrderId = jp.getValueAsString("")
                    "ridePanelFreeMessage" -> ridePanelFreeMessage = jp.getValueAsString("")
                    "flagBalance" -> flagBalance = intToBoolean.parse(jp)
                    "autoRenewTitle" -> autoRenewTitle = jp.getValueAsString("")
                    "userUnSettleOrderAmount" -> userUnSettleOrderAmount = jp.valueAsInt
                    "walletCardPic" -> walletCardPic = jp.getValueAsString("")
                    "mtCard" -> mtCard = jp.getValueAsString("")
                    "hasValidMonthCard" -> hasValidMonthCard = jp.valueAsInt
                    "ridePanelFreeUserType" -> ridePanelFreeUserType = jp.getValueAsString("")
                    "expireTime" -> expireTime = jp.valueAsLong
                    "walletCardAction" -> walletCardAction = jp.getValueAsString("")
                    "monthCardHint" -> monthCardHint = jp.getValueAsString("")
                    "monthCardName" -> monthCardName = jp.getValueAsString("")
                    "paySource" -> paySource = jp.valueAsInt
                    "userCanBuyMonthCard" -> userCanBuyMonthCard = jp.valueAsInt
                    "hasSHThirdAccount" -> hasSHThirdAccount = jp.valueAsBoolean
                    "carShareDeposit" -> carShareDeposit = MCarShareDeposit.nullAdapter().parse(jp)
                    "isInsuranceEnable" -> isInsuranceEnable = jp.valueAsBoolean
                    "isOBPageShow" -> isOBPageShow = jp.valueAsBoolean
                    "autoRenewMessage" -> autoRenewMessage = jp.getValueAsString("")
                    "monthCardBackgroundUrl" -> monthCardBackgroundUrl = jp.getValueAsString("")
                    "userUnSettleBusinessId" -> userUnSettleBusinessId = jp.valueAsInt
                    "hasValidFanciCard" -> hasValidFanciCard = jp.valueAsInt
                    "balance" -> balance = jp.valueAsInt
                    "freeUserCanBuyMonthCard" -> freeUserCanBuyMonthCard = jp.valueAsInt
                    "noAuthPay" -> noAuthPay = jp.valueAsInt
                    "balanceSubTitle" -> balanceSubTitle = jp.getValueAsString("")
                    "realBalance" -> realBalance = jp.valueAsInt
                    "walletCardLogo" -> walletCardLogo = jp.getValueAsString("")
                    "walletCardName" -> walletCardName = jp.getValueAsString("")
                    "cardActive" -> cardActive = jp.valueAsInt
                    "redeemCardUrl" -> redeemCardUrl = jp.getValueAsString("")
                    "myWalletMessage" -> myWalletMessage = jp.getValueAsString("")
                    "walletCardTitle" -> walletCardTitle = jp.getValueAsString("")
                    "monthCardRestDays" -> monthCardRestDays = jp.valueAsInt
                    "userCanRenewCard" -> userCanRenewCard = jp.valueAsInt
                    "doesUserHaveOpportunity" -> doesUserHaveOpportunity = jp.valueAsBoolean
                    "walletCardStatusOne" -> walletCardStatusOne = jp.getValueAsString("")
                    "walletCardStatusTwo" -> walletCardStatusTwo = jp.getValueAsString("")
                    "walletCardPicLink" -> walletCardPicLink = jp.getValueAsString("")
                    "wechatDeductionBalance" -> wechatDeductionBalance = jp.valueAsInt
                    "couponSale" -> couponSale = CouponSale.nullAdapter().parse(jp)
                    "mtCardCheckButton1" -> mtCardCheckButton1 = jp.getValueAsString("")
                    "mtCardCheckButton2" -> mtCardCheckButton2 = jp.getValueAsString("")
                    "mtCardCheckTitle" -> mtCardCheckTitle = jp.getValueAsString("")
                    "autoRenewCode" -> autoRenewCode = jp.valueAsInt
                    "redPacketTotal" -> redPacketTotal = jp.valueAsLong
                    "isThirdAccountVisible" -> isThirdAccountVisible = jp.valueAsBoolean
                    "walletCardActionLink" -> walletCardActionLink = jp.getValueAsString("")
                    "shThirdAccount" -> shThirdAccount = jp.valueAsInt
                    "mtCardCheckContent" -> mtCardCheckContent = jp.getValueAsString("")
                    "locationCardTrade" -> locationCardTrade = jp.valueAsInt
                    "freeDeposit" -> freeDeposit = jp.getValueAsString("")
                    "deposit" -> deposit = jp.valueAsInt
                    "fanciCardShareInfo" -> fanciCardShareInfo = MFanciCardShareInfo.nullAdapter().parse(jp)
                    "payFreeRiderPicUrl" -> payFreeRiderPicUrl = jp.getValueAsString("")
                    "balanceTitle" -> balanceTitle = jp.getValueAsString("")
                    "walletCardPromotion" -> walletCardPromotion = jp.getValueAsString("")
                    "monthCardDurationMins" -> monthCardDurationMins = jp.valueAsInt
                    "redirectUrl" -> redirectUrl = jp.getValueAsString("")
                    else -> e.a(fieldName, MPaymentInfo)
                }
                // When the value is an object or array that its branch did not consume (an unknown
                // key, or an object where a string was expected), this jumps to its matching end
                // token so the next `nextToken` reaches the following key. For scalar values it
                // does nothing.
                jp.skipChildren()
            }
            // Arguments are positional in declaration order, which differs from the order the
            // locals are grouped above. Swapping two arguments of the same type, such as two
            // Strings, would still compile but put values in the wrong properties.
            return MPaymentInfo(
                userUnSettleOrderAmount,
                userUnSettleOrderId,
                userUnSettleBusinessId,
                isInsuranceEnable,
                isOBPageShow,
                userCanBuyMonthCard,
                balance,
                shThirdAccount,
                hasSHThirdAccount,
                isThirdAccountVisible,
                deposit,
                freeDeposit,
                expireTime,
                paySource,
                redirectUrl,
                noAuthPay,
                hasValidMonthCard,
                monthCardName,
                monthCardExpireTime,
                monthCardBackgroundUrl,
                userCanRenewCard,
                freeUserCanBuyMonthCard,
                locationCardTrade,
                cardActive,
                monthCardRestDays,
                payFreeRiderUrl,
                payFreeRiderPicUrl,
                redPacketTotal,
                wechatDeductionBalance,
                doesUserHaveOpportunity,
                myWalletMessage,
                carShareDeposit,
                walletCardPic,
                walletCardName,
                walletCardTitle,
                walletCardLogo,
                walletCardStatusOne,
                walletCardStatusTwo,
                walletCardAction,
                walletCardPromotion,
                walletCardActionLink,
                autoRenewCode,
                autoRenewMessage,
                autoRenewTitle,
                walletCardPicLink,
                fanciCardShareInfo,
                hasValidFanciCard,
                ridePanelFreeUserType,
                ridePanelFreeMessage,
                monthCardHint,
                redeemCardIndication,
                redeemCardUrl,
                monthCardDurationMins,
                balanceTitle,
                balanceSubTitle,
                realBalance,
                giftBalance,
                flagBalance,
                couponSale,
                mtCard,
                mtCardCheckTitle,
                mtCardCheckContent,
                mtCardCheckButton1,
                mtCardCheckButton2,
                userCardsLists
            )
        }

        /**
         * Writes only the fields and opens and closes no object itself, so the caller must write
         * the surrounding braces. Keys are written in declaration order, each under the same name
         * `parse` matches.
         */
        @Throws(IOException::class)
        override fun serializeFields(t: MPaymentInfo, jg: JsonGenerator) {
            // Scalar fields are always written, even when they hold the zero or "" default.
            // Reading them back therefore gives the same values, and the output is never missing
            // these keys.
            jg.writeNumberField("userUnSettleOrderAmount", t.userUnSettleOrderAmount)
            jg.writeStringField("userUnSettleOrderId", t.userUnSettleOrderId)
            jg.writeNumberField("userUnSettleBusinessId", t.userUnSettleBusinessId)
            jg.writeBooleanField("isInsuranceEnable", t.isInsuranceEnable)
            jg.writeBooleanField("isOBPageShow", t.isOBPageShow)
            jg.writeNumberField("userCanBuyMonthCard", t.userCanBuyMonthCard)
            jg.writeNumberField("balance", t.balance)
            jg.writeNumberField("shThirdAccount", t.shThirdAccount)
            jg.writeBooleanField("hasSHThirdAccount", t.hasSHThirdAccount)
            jg.writeBooleanField("isThirdAccountVisible", t.isThirdAccountVisible)
            jg.writeNumberField("deposit", t.deposit)
            jg.writeStringField("freeDeposit", t.freeDeposit)
            jg.writeNumberField("expireTime", t.expireTime)
            jg.writeNumberField("paySource", t.paySource)
            jg.writeStringField("redirectUrl", t.redirectUrl)
            jg.writeNumberField("noAuthPay", t.noAuthPay)
            jg.writeNumberField("hasValidMonthCard", t.hasValidMonthCard)
            jg.writeStringField("monthCardName", t.monthCardName)
            jg.writeNumberField("monthCardExpireTime", t.monthCardExpireTime)
            jg.writeStringField("monthCardBackgroundUrl", t.monthCardBackgroundUrl)
            jg.writeNumberField("userCanRenewCard", t.userCanRenewCard)
            jg.writeNumberField("freeUserCanBuyMonthCard", t.freeUserCanBuyMonthCard)
            jg.writeNumberField("locationCardTrade", t.locationCardTrade)
            jg.writeNumberField("cardActive", t.cardActive)
            jg.writeNumberField("monthCardRestDays", t.monthCardRestDays)
            jg.writeStringField("payFreeRiderUrl", t.payFreeRiderUrl)
            jg.writeStringField("payFreeRiderPicUrl", t.payFreeRiderPicUrl)
            // `redPacketTotal`, like `expireTime` and `monthCardExpireTime`, is a `Long` and is
            // written through the long overload, matching `valueAsLong` on the read side.
            jg.writeNumberField("redPacketTotal", t.redPacketTotal)
            jg.writeNumberField("wechatDeductionBalance", t.wechatDeductionBalance)
            jg.writeBooleanField("doesUserHaveOpportunity", t.doesUserHaveOpportunity)
            jg.writeStringField("myWalletMessage", t.myWalletMessage)
            // A null nested object is left out entirely rather than written as JSON null. When the
            // output is read back, the missing key leaves the local at null, which restores the
            // same value.
            if (t.carShareDeposit != null) {
                jg.writeFieldName("carShareDeposit")
                // The field name has to be written before the nested value, because the generator
                // expects a name first inside an object.
                MCarShareDeposit.serialize(t.carShareDeposit, jg, true)
            }
            jg.writeStringField("walletCardPic", t.walletCardPic)
            jg.writeStringField("walletCardName", t.walletCardName)
            jg.writeStringField("walletCardTitle", t.walletCardTitle)
            jg.writeStringField("walletCardLogo", t.walletCardLogo)
            jg.writeStringField("walletCardStatusOne", t.walletCardStatusOne)
            jg.writeStringField("walletCardStatusTwo", t.walletCardStatusTwo)
            jg.writeStringField("walletCardAction", t.walletCardAction)
            jg.writeStringField("walletCardPromotion", t.walletCardPromotion)
            jg.writeStringField("walletCardActionLink", t.walletCardActionLink)
            jg.writeNumberField("autoRenewCode", t.autoRenewCode)
            jg.writeStringField("autoRenewMessage", t.autoRenewMessage)
            jg.writeStringField("autoRenewTitle", t.autoRenewTitle)
            jg.writeStringField("walletCardPicLink", t.walletCardPicLink)
            // Same omit-when-null rule as `carShareDeposit`, so `fanciCardShareInfo` stays null
            // after a write-then-read.
            if (t.fanciCardShareInfo != null) {
                jg.writeFieldName("fanciCardShareInfo")
                MFanciCardShareInfo.serialize(t.fanciCardShareInfo, jg, true)
            }
            jg.writeNumberField("hasValidFanciCard", t.hasValidFanciCard)
            jg.writeStringField("ridePanelFreeUserType", t.ridePanelFreeUserType)
            jg.writeStringField("ridePanelFreeMessage", t.ridePanelFreeMessage)
            jg.writeStringField("monthCardHint", t.monthCardHint)
            jg.writeStringField("redeemCardIndication", t.redeemCardIndication)
            jg.writeStringField("redeemCardUrl", t.redeemCardUrl)
            jg.writeNumberField("monthCardDurationMins", t.monthCardDurationMins)
            jg.writeStringField("balanceTitle", t.balanceTitle)
            jg.writeStringField("balanceSubTitle", t.balanceSubTitle)
            jg.writeNumberField("realBalance", t.realBalance)
            jg.writeNumberField("giftBalance", t.giftBalance)
            // `flagBalance` is written through the same `intToBoolean` adapter that `parse` uses
            // for this key, rather than with `writeBooleanField` like the other flags, so reading
            // and writing use one representation.
            jg.writeFieldName("flagBalance")
            intToBoolean.serialize(t.flagBalance, jg, true)
            // `couponSale` follows the same rule as the other nested objects: it is written only
            // when non-null, and its absence parses back to null.
            if (t.couponSale != null) {
                jg.writeFieldName("couponSale")
                CouponSale.serialize(t.couponSale, jg, true)
            }
            jg.writeStringField("mtCard", t.mtCard)
            jg.writeStringField("mtCardCheckTitle", t.mtCardCheckTitle)
            jg.writeStringField("mtCardCheckContent", t.mtCardCheckContent)
            jg.writeStringField("mtCardCheckButton1", t.mtCardCheckButton1)
            jg.writeStringField("mtCardCheckButton2", t.mtCardCheckButton2)
            // Unlike the nested objects, the card list is always written, even when empty, through
            // the same `UserCards` array adapter that `parse` reads it with.
            jg.writeFieldName("userCardsLists")
            UserCards.arrayAdapter().serialize(t.userCardsLists, jg, true)
        }
    }
}
