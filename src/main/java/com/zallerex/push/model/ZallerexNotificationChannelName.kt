package com.zallerex.push.model

/**
 * Each constant's string is the display name paired with the same-named constant of
 * ZallerexNotificationChannelId.
 */
enum class ZallerexNotificationChannelName(val chanlleName:String) {
    Zallerex("channel_zallerex"),
    Default("channel_default"),
    ZallerexDeepLink("channel_zallerex_deeplink")
}
