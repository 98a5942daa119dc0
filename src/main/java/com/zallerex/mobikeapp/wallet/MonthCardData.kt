/*
 * Holds one month card's display state: whether a card exists, its text and status strings, its
 * link and image URLs, and the buy, account and active flags.
 */
package com.zallerex.mobikeapp.wallet

data class MonthCardData (
    var hasCard: Boolean,
    var cardName: String?,
    var cardLogo: String?,
    var cardStatus: String?,
    var cardStatusSub: String?,
    var cardExpireTime: String?,
    var cardGiftMessage: String?,
    var cardTitle: String?,
    var cardPromotion: String?,
    var cardHint: String?,
    var cardAction: String?,
    var actionUrl: String?,
    var imageUrl: String?,
    var imageActionUrl: String?,
    var enableBuy: Boolean,
    var isDearAccount: Boolean,
    var isActive: Boolean
)
