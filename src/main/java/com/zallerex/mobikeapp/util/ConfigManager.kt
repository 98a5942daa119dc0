/*
 * Picks the app's display language and reads the deposit and country settings from the operation
 * config held by InstanceHolderB. The language getter takes the app's language code and picks a
 * fallback from that code and the device country. resolveLanguage then keeps the code only if the
 * supported list contains it, preferring the config's non-empty list over the built-in one. Every
 * getter reads the config anew, so results change once the config holder gets a value. One lazily
 * created instance is shared through the companion.
 */
package com.zallerex.mobikeapp.util

import com.zallerex.android.app.AppContext
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.data.CountryEnum
import com.zallerex.mobikeapp.data.DepositConfig
import java.util.Locale

class ConfigManager {

    private var supportedLanguages: List<String>

    init {
        // Built-in list, used when the operation config is absent or its language list is null or
        // empty. Region forms such as es-419 are matched as whole strings.
        supportedLanguages = listOf("zh", "en", "it", "ja", "ko", "ms", "nl", "th", "de", "es", "es-419", "es-cl", "fr", "es-mx", "hi", "mr", "he")
    }

    private fun resolveLanguage(currentLanguageCode: String, fallbackLanguageName: String) :String {
            var fallbackLanguageCode = fallbackLanguageName
            var list: List<String>  = supportedLanguages
            if (InstanceHolderB.getInstance().operationConfigHolder.getValue() != null) {
                // Elvis binds tighter than the comparison, so this reads as (config list size, or
                // built-in size when null) > 0. An empty config list gives 0 > 0, which is false,
                // so the built-in list stays.
                if (InstanceHolderB.getInstance().operationConfigHolder.getValue()?.supportedLanguage?.size ?: supportedLanguages.size > 0) {
                    list = InstanceHolderB.getInstance().operationConfigHolder.getValue()?.supportedLanguage
                        ?: supportedLanguages
            }
        }
        // Exact, case-sensitive match. For example, "pt" is not in the built-in list, so it yields
        // the fallback.
        return if (list.contains(currentLanguageCode)) {
            currentLanguageCode
        } else {
            fallbackLanguageCode
        }
    }

    private fun resolveDefaultLanguage(currentLanguageName: String) : String {
        var currentLanguageCode = currentLanguageName
        // Locale.ENGLISH.language is "en", so unsupported codes fall back to English.
        var fallbackLanguageCode = Locale.ENGLISH.language
        return resolveLanguage(currentLanguageCode, fallbackLanguageCode)
    }

    val language: String
        get() {
            val locale = Locale.getDefault()
            val currentLanguageCode = AppContext.getInstance().getLanguageCode()
            // The language code comes from AppContext, while the country comes from the device's
            // default Locale. For "zh" with country CN, SG or empty, an unsupported zh falls back
            // to "en". With any other country, such as TW, the fallback is "zh" itself, so "zh" is
            // returned even when it is not listed.
            when (currentLanguageCode) {
                "zh" -> {
                    when (locale.getCountry()) {
                        "CN", "SG", "" -> {
                            return resolveDefaultLanguage(currentLanguageCode)
                        }
                        else -> {
                            return resolveLanguage(currentLanguageCode, currentLanguageCode)
                        }
                    }
                }
                else -> {
                    // nop
                }
            }
            return resolveDefaultLanguage(currentLanguageCode)
        }

    val depositConfig: DepositConfig?
        get() {
            // Null until the operation config holder has a value, and also when the config carries
            // no deposit setting.
            return InstanceHolderB.getInstance().operationConfigHolder.getValue()?.deposit
        }

    val country: CountryEnum
        get() {
            // Defaults to China when there is no config or the config has no country.
            return InstanceHolderB.getInstance().operationConfigHolder.getValue()?.country ?: CountryEnum.China
        }

    companion object {
        @JvmStatic
        val instance: ConfigManager by lazy { ConfigManager() }
    }

}
