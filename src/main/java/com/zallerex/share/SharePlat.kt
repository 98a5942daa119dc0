/*
 * Each constant has a mask bit and an app package in ShareImageSaver.
 */
package com.zallerex.share

/**
 * The platforms a share can go to: WeChat chat, WeChat moments, QQ, QZone and Weibo.
 */
enum class SharePlat {
    WEIXIN,
    MOMENT,
    QQ,
    QZONE,
    SINA
}
