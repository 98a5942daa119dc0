/*
 * Lists three notification channel id strings, each read through its channel property.
 */
package com.zallerex.push.model

enum class ZallerexNotificationChannelId(val channel: String) {
    Zallerex("zallerex"),
    Default("zallerex_default"),
    ZallerexDeepLink("zallerex_deeplink")
}
