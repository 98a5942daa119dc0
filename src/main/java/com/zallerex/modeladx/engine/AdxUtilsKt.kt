/*
 * Extension helpers for ad records: expiry against the clock, choosing the image URL, spotting
 * third-party ads by dspType, summing a GIF's frame delays, and turning a record into a
 * ResourceSystem proto.
 */
package com.zallerex.modeladx.engine

import com.bumptech.glide.load.resource.gif.GifDrawable
import com.zallerex.common.proto.FrontEnd
import com.zallerex.modeladx.http.AdxInfo
import com.zallerex.modeladx.http.AdxRecordInfo

/**
 * endTime is read as epoch milliseconds, so an ad whose endTime equals the current time already
 * counts as outdated.
 */
fun AdxInfo.isOutdated() = endTime <= System.currentTimeMillis()

/**
 * Third-party ads take their picture from ads.picUrl, and all others from image.
 */
fun AdxInfo.imageUrl() = if (isThirdAd()) ads.picUrl else image

fun AdxInfo.isDsp() = "inmobi" == dspType
fun AdxInfo.isGDT() = "guang_dian_tong" == dspType

fun AdxInfo.isThirdAd() = isDsp() or isGDT()

// total of all frame delays
fun GifDrawable.duration() = decoder.frameCount.run {
    (0 until this)
            .map { decoder.getDelay(it).toLong() }
            .sum()
}

/**
 * A null record gives null; numeric fields are written as strings through templates.
 */
fun toResourceSystem(info: AdxRecordInfo?): FrontEnd.ResourceSystem? {
    info ?: return null
    return FrontEnd.ResourceSystem.newBuilder()
            .apply {
                eventId = "${info.eventId}"
                docName = info.docName
                docType = info.docType
                keyWord = info.keyWord
                resourceUsage = "${info.resourceUsage}"
                priorityLevel = "${info.priorityLevel}"
            }
            .build()
}
