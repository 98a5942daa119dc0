/*
 * Holds one city's operation settings, which are read from a JSON object and written back out
 * under the same keys. The companion's parse reads the object's fields once. It keeps one local
 * per property, each starting at the same default that empty uses, and then builds the instance.
 * serializeFields writes each property under the key that parse reads it from, so a written config
 * parses back to equal values. Several JSON keys differ from the property names, and some flags
 * and enums travel as ints or strings through converter objects. bike and isSupportSpock answer
 * lookups over the parsed bike list.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.d
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * An immutable settings record. Every property has a parse default, so a JSON object that lacks a
 * key still yields a complete instance. Only webMonthPassOn has a constructor default, which lets
 * a positional call that stops at illegallyOpen still compile.
 */
data class OperationConfig(

        // 共有信息
        val stale: Int,
        val currency: CurrencyEnum,
        val country: CountryEnum, //国家
        val isInLaunchedCountry: Boolean,
        val cityCode: String,
        val localBaiduCityCode: String?,
        val version: Int,
        val bounds: List<OperationBoundConfig>,
        val operationCard: OperationCardConfig,
        // 脚踏车信息
        val bikes: List<BikeConfig>,
        // 助力车信息
        val moped: MopedConfig,
        val supportedLanguage: List<String>,
        val deposit: DepositConfig,
        val redPacket: RedPacketConfig,
        val operationIcon: OperationIconConfig,
        val treasureOn: Boolean,
        val treasureIcon: TreasureIconConfig,
        val treasureActivityId: String,
        // 保险
        val insuranceOn: Boolean,
        val modouOn: Boolean,
        val weChatNoAuthPayOn: Boolean,
        val geoFencingOn: Boolean,
        val lotharPenaltyOn: Boolean,
        val operationGeoFencingOn: Boolean,
        val shareModou: String,
        val warnModou: String,
        val pictureUploadingMethod: Int,
        val mapDirectionSwitch: Boolean,
        val imRobotSwitch: String,
        val enableNearbyUnlock: Boolean,
        val lotharJson: LotharInfo?,
        val cdnAbtestFeatureFlagUrl: String,
        val redBikeNewEntrance: Boolean,
        val redBikeFenceEnable: Boolean,
        val moCoinScheduEnable: Boolean,
        val scheduDoc: String,
        val scheduMoCoin: Int,
        val scan_code_before_lock_switch: Boolean,
        val illegallyOpen: Int,
        // No config model in the tree carries a switch for the web month pass; added like the other flags, off when missing.
        val webMonthPassOn: Boolean = false,
        ) : Serializable {
    // The companion supplies the parse and write logic for this type, and also supplies the shared
    // empty instance.
    companion object : f<OperationConfig>() {
        /**
         * Returns the single shared empty instance rather than a new one on each call.
         */
        override fun getEmpty() = empty

        /**
         * Every argument here equals the starting value of the matching local in parse. As a
         * result, parsing "{}" yields an instance equal to this one under data class equality. The
         * arguments are positional, so their order must follow the constructor exactly.
         */
        @JvmField val empty: OperationConfig = OperationConfig(0, CurrencyEnum.RMB, CountryEnum.China, false, "",
                null, 0, emptyList(), OperationCardConfig.empty, emptyList(), MopedConfig.empty, emptyList(),
                DepositConfig.empty, RedPacketConfig.empty, OperationIconConfig.empty, false,
                TreasureIconConfig.empty, "", false, false, false, false, false, false, "", "", 0, false, "",
                false, null, "", false, false, false, "", 0, false, 0)

        /**
         * The parser's current token must already be at the value that is to be read. On return,
         * that value has been consumed up to its closing token.
         */
        override fun parse(jp: JsonParser): OperationConfig {
            // Any non-object value, such as null, an array or a scalar, becomes empty.
            // skipChildren first moves past a whole array, so the caller's stream position stays
            // consistent.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            // A key that never appears keeps the starting value set below. A duplicate key
            // overwrites the earlier value, so the last occurrence wins.
            var stale = 0
            var currency = CurrencyEnum.RMB
            var country: CountryEnum = CountryEnum.China
            var isInLaunchedCountry = false
            var cityCode = ""
            var localBaiduCityCode: String? = null
            var version = 0
            var bounds = emptyList<OperationBoundConfig>()
            var operationCard = OperationCardConfig.empty
            var bikes = emptyList<BikeConfig>()
            var moped = MopedConfig.empty
            var supportedLanguage = emptyList<String>()
            var deposit = DepositConfig.empty
            var redPacket = RedPacketConfig.empty
            var operationIcon = OperationIconConfig.empty
            var treasureOn = false
            var treasureIcon = TreasureIconConfig.empty
            var treasureActivityId = ""
            var insuranceOn = false
            var modouOn = false
            var weChatNoAuthPayOn = false
            var geoFencingOn = false
            var lotharPenaltyOn = false
            var operationGeoFencingOn = false
            var shareModou = ""
            var warnModou = ""
            // Filled from the JSON key "uploadMethod", and later passed into the
            // pictureUploadingMethod property.
            var uploadMethod = 0
            var mapDirectionSwitch = false
            var imRobotSwitch = ""
            var enableNearbyUnlock = false
            var lotharJson: LotharInfo? = null
            var cdnAbtestFeatureFlagUrl = ""
            var redBikeNewEntrance = false
            var redBikeFenceEnable = false
            var moCoinScheduEnable = false

            var scheduDoc = ""
            var scheduMoCoin = 0
            var scan_code_before_lock_switch = false
            var illegallyOpen = 0
            var webMonthPassOn = false
            // Each pass handles one field. The current token starts as a FIELD_NAME, and the loop
            // stops at the object's own END_OBJECT.
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                // The name is read before advancing, because after nextToken the current token is
                // the field's value.
                val fieldName = jp.currentName
                // Moves onto the value so that each branch below reads it from the current token.
                jp.nextToken()

                // For scalars, Jackson's valueAsInt and valueAsBoolean fall back to 0 and false
                // for values they cannot convert, and getValueAsString("") falls back to "".
                // Several keys are renamed on the way in: "precious*" fills the treasure
                // properties, "balanceSettle" fills weChatNoAuthPayOn, "lang" fills
                // supportedLanguage, and "bikeTypes" fills bikes. Unknown names are passed to e.a
                // along with this companion.
                when (fieldName) {
                    "stale" -> stale = jp.valueAsInt
                    "currency" -> currency = intToCurrencyEnum.parse(jp) as CurrencyEnum
                    "country" -> country = intToCountryEnum.parse(jp) as CountryEnum
                    "isInLaunchedCountry" -> isInLaunchedCountry = jp.valueAsBoolean
                    "cityCode" -> cityCode = jp.getValueAsString("")
                    "localBaiduCityCode" -> localBaiduCityCode = d.h().nullAdapter().parse(jp)
                    "version" -> version = jp.valueAsInt
                    "operationBoundsConfig" -> bounds = OperationBoundConfig.arrayAdapter().parse(jp) as List<OperationBoundConfig>
                    "operationCardConfig" -> operationCard = OperationCardConfig.parse(jp)
                    "bikeTypes" -> bikes = BikeConfig.arrayAdapter().parse(jp) as List<BikeConfig>
                    "moped" -> moped = MopedConfig.parse(jp)
                    "lang" -> supportedLanguage = commaSeparatedStrings.parse(jp) as List<String>
                    "depositConfigInfo" -> deposit = DepositConfig.parse(jp)
                    "redPacket" -> redPacket = RedPacketConfig.parse(jp)
                    "operationIcon" -> operationIcon = OperationIconConfig.parse(jp)
                    "preciousOn" -> treasureOn = intToBoolean.parse(jp) as Boolean
                    "preciousIcon" -> treasureIcon = TreasureIconConfig.parse(jp)
                    "preciousId" -> treasureActivityId = jp.getValueAsString("")
                    "insuranceOn" -> insuranceOn = nyStringToBoolean.parse(jp) as Boolean
                    "modouOn" -> modouOn = intToBoolean.parse(jp) as Boolean
                    "balanceSettle" -> weChatNoAuthPayOn = intToBoolean.parse(jp) as Boolean
                    "geoFencingOn" -> geoFencingOn = intToBoolean.parse(jp) as Boolean

                    "lotharPenaltyOpenCity" -> lotharPenaltyOn = intToBoolean.parse(jp) as Boolean
                    "operationGeoFencingOn" -> operationGeoFencingOn = intToBoolean.parse(jp) as Boolean
                    "shareModou" -> shareModou = jp.getValueAsString("")
                    "warnModou" -> warnModou = jp.getValueAsString("")
                    "uploadMethod" -> uploadMethod = jp.valueAsInt
                    "mapDirectionSwitch" -> mapDirectionSwitch = jp.valueAsBoolean
                    "imRobotSwitch" -> imRobotSwitch = jp.getValueAsString("")
                    "enableNearbyUnlock" -> enableNearbyUnlock = jp.valueAsBoolean
                    "lotharJson" -> lotharJson = LotharInfo.nullAdapter().parse(jp)
                    "cdnAbtestFeatureFlagUrl" -> cdnAbtestFeatureFlagUrl = jp.getValueAsString("")
                    "redBikeNewEntrance" -> redBikeNewEntrance = jp.valueAsBoolean
                    "redBikeFenceEnable" -> redBikeFenceEnable = jp.valueAsBoolean
                    "moCoinScheduEnable" -> moCoinScheduEnable = jp.valueAsBoolean
                    "scheduDoc" -> scheduDoc = jp.getValueAsString("")
                    "scheduMoCoin" -> scheduMoCoin = jp.valueAsInt
                    "scan_code_before_lock_switch" -> scan_code_before_lock_switch = jp.valueAsBoolean
                    "illegallyOpen" -> illegallyOpen = jp.valueAsInt
                    "webMonthPassOn" -> webMonthPassOn = jp.valueAsBoolean

                    else -> e.a(fieldName, this)
                }

                // After a scalar, or after a nested parser has stopped on its closing token, this
                // call does nothing. After an unknown object or array value, it skips to that
                // value's end, so the next nextToken lands on the following field name.
                jp.skipChildren()
            }

            // The arguments are positional and must match the constructor order. Here the
            // uploadMethod local goes into pictureUploadingMethod.
            return OperationConfig(
                    stale, currency, country, isInLaunchedCountry, cityCode, localBaiduCityCode, version,
                    bounds, operationCard, bikes, moped, supportedLanguage, deposit,
                    redPacket, operationIcon, treasureOn, treasureIcon, treasureActivityId,
                    insuranceOn, modouOn, weChatNoAuthPayOn, geoFencingOn, lotharPenaltyOn,
                    operationGeoFencingOn, shareModou, warnModou, uploadMethod, mapDirectionSwitch,
                    imRobotSwitch, enableNearbyUnlock, lotharJson, cdnAbtestFeatureFlagUrl,
                    redBikeNewEntrance, redBikeFenceEnable, moCoinScheduEnable, scheduDoc, scheduMoCoin, scan_code_before_lock_switch, illegallyOpen, webMonthPassOn
            )
        }

        /**
         * Writes only the field entries. No object is opened or closed here. Each key mirrors the
         * one parse reads, including the renamed ones: "uploadMethod" carries
         * pictureUploadingMethod, and "preciousOn", "preciousIcon" and "preciousId" carry the
         * treasure properties.
         */
        override fun serializeFields(t: OperationConfig, jg: JsonGenerator) {
            with(jg) {

                // Fields are written in constructor order. Field order is not significant to
                // parse, because parse matches fields by name.
                writeNumberField("stale", t.stale)
                writeFieldName("currency")
                intToCurrencyEnum.serialize(t.currency, jg, true)
                writeFieldName("country")
                intToCountryEnum.serialize(t.country, jg, true)
                writeBooleanField("isInLaunchedCountry", t.isInLaunchedCountry)
                writeStringField("cityCode", t.cityCode)
                // Omitted entirely when null. parse then leaves localBaiduCityCode at its null
                // default, so a round trip keeps the null.
                t.localBaiduCityCode?.let { writeFieldName("localBaiduCityCode"); d.h().serialize(it, jg, true) }
                writeNumberField("version", t.version)
                writeFieldName("operationBoundsConfig")
                OperationBoundConfig.arrayAdapter().serialize(t.bounds, jg, true)
                writeFieldName("operationCardConfig")
                OperationCardConfig.serialize(t.operationCard, jg, true)
                writeFieldName("bikeTypes")
                BikeConfig.arrayAdapter().serialize(t.bikes, jg, true)
                writeFieldName("moped")
                MopedConfig.serialize(t.moped, jg, true)
                writeFieldName("lang")
                commaSeparatedStrings.serialize(t.supportedLanguage, jg, true)
                writeFieldName("depositConfigInfo")
                DepositConfig.serialize(t.deposit, jg, true)
                writeFieldName("redPacket")
                RedPacketConfig.serialize(t.redPacket, jg, true)
                writeFieldName("operationIcon")
                OperationIconConfig.serialize(t.operationIcon, jg, true)
                writeFieldName("preciousOn")
                // Goes through the same intToBoolean converter that parse uses for "preciousOn",
                // so the flag's JSON form matches on both paths.
                intToBoolean.serialize(t.treasureOn, jg, true)
                writeFieldName("preciousIcon")
                TreasureIconConfig.serialize(t.treasureIcon, jg, true)
                writeStringField("preciousId", t.treasureActivityId)
                writeFieldName("insuranceOn")
                // insuranceOn is the only flag that uses nyStringToBoolean in both directions. The
                // other int-backed flags use intToBoolean.
                nyStringToBoolean.serialize(t.insuranceOn, jg, true)
                writeFieldName("modouOn")
                intToBoolean.serialize(t.modouOn, jg, true)
                writeFieldName("balanceSettle")
                intToBoolean.serialize(t.weChatNoAuthPayOn, jg, true)
                writeFieldName("geoFencingOn")
                intToBoolean.serialize(t.geoFencingOn, jg, true)
                writeFieldName("lotharPenaltyOpenCity")
                intToBoolean.serialize(t.lotharPenaltyOn, jg, true)
                writeFieldName("operationGeoFencingOn")
                intToBoolean.serialize(t.operationGeoFencingOn, jg, true)
                writeStringField("shareModou", t.shareModou)
                writeStringField("warnModou", t.warnModou)
                writeNumberField("uploadMethod", t.pictureUploadingMethod)
                writeBooleanField("mapDirectionSwitch", t.mapDirectionSwitch)
                writeStringField("imRobotSwitch", t.imRobotSwitch)
                writeBooleanField("enableNearbyUnlock", t.enableNearbyUnlock)
                // Like localBaiduCityCode, this is omitted when null, and parse's null default
                // restores it.
                t.lotharJson?.let { writeFieldName("lotharJson"); LotharInfo.serialize(it, jg, true) }
                writeStringField("cdnAbtestFeatureFlagUrl", t.cdnAbtestFeatureFlagUrl)
                writeBooleanField("redBikeNewEntrance", t.redBikeNewEntrance)
                writeBooleanField("redBikeFenceEnable", t.redBikeFenceEnable)
                writeBooleanField("moCoinScheduEnable", t.moCoinScheduEnable)
                writeStringField("scheduDoc", t.scheduDoc)
                writeNumberField("scheduMoCoin", t.scheduMoCoin)
                writeBooleanField("scan_code_before_lock_switch", t.scan_code_before_lock_switch)
                writeNumberField("illegallyOpen", t.illegallyOpen)
                // Always written, even when false. An older payload that lacks this key still
                // parses to false.
                writeBooleanField("webMonthPassOn", t.webMonthPassOn)
            }
        }

    }

    // Never returns null. It tries an exact type match first, then one fallback type, and finally
    // builds a fresh config for the requested type. A fallback result keeps its own type, so
    // asking for SPOCK when only LITE is configured returns the LITE entry. Asking for MOPED when
    // neither MOPED nor CLASSIC is configured builds a new BikeConfig whose type is MOPED.
    fun bike(i: BikeType): BikeConfig {
        val config = bikes.firstOrNull { it.type == i }
        // Fall back to a related bike type, else to a default config
        return config ?: when (i) {
            // A missing MOPED entry falls back to the CLASSIC entry.
            BikeType.MOPED -> bikes.firstOrNull { it.type == BikeType.CLASSIC }
            // A missing LITE entry has no fallback type and goes straight to the built default.
            BikeType.LITE -> null
            else -> bikes.firstOrNull { it.type == BikeType.LITE }
        } ?: BikeConfig(i, "", 50, 1800L, null, null, null, "", "", 0, 0, 0, "", "", "", "")
    }

    // Returns true only when at least one entry in bikes has type SPOCK. For an empty list, it
    // returns false without searching.
    fun isSupportSpock(): Boolean {
        return if (bikes.isEmpty()) {
            false
        } else {
            // firstOrNull stops at the first SPOCK entry, and only whether one exists is used.
            var tmpBike = bikes.firstOrNull {
                it.type == BikeType.SPOCK
            }
            tmpBike != null
        }
    }

}
