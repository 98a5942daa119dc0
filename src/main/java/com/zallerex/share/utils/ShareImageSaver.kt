/*
 * Maps a SharePlat to its mask bit or to its installed app, and writes bitmaps as PNG files under
 * the cache's share directory so that a path can be passed on. Both save functions go through
 * write and return "" instead of throwing, so callers must test for an empty path.
 */
package com.zallerex.share.utils

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.zallerex.share.SharePlat
import java.io.File
import java.io.FileOutputStream

/**
 * Images a share carries as files (the share SDK takes a path), and the platforms' mask bits: a
 * page names the platforms it may be shared to by a mask, one bit per platform.
 */
object ShareImageSaver {

    /**
     * This is a subdirectory of cacheDir, which the system may clear, so the saved paths are
     * short-lived.
     */
    private const val DIR = "share"

    /**
     * The bit of a platform in a share mask: WeChat 1, moments 2, QQ 4, QZone 8, Weibo 16.
     */
    @JvmStatic
    fun getPlatformFlag(platform: SharePlat?): Int = when (platform) {
        SharePlat.WEIXIN -> 1
        SharePlat.MOMENT -> 2
        SharePlat.QQ -> 4
        SharePlat.QZONE -> 8
        SharePlat.SINA -> 16
        null -> 0
    }

    /**
     * Whether the platform's app is installed to share to (WeChat for chats and moments, QQ for
     * QQ and QZone, Weibo); false without a context.
     */
    @JvmStatic
    fun isPlatformAvailable(context: Context?, platform: SharePlat): Boolean {
        val packageName = when (platform) {
            SharePlat.WEIXIN, SharePlat.MOMENT -> "com.tencent.mm"
            SharePlat.QQ, SharePlat.QZONE -> "com.tencent.mobileqq"
            SharePlat.SINA -> "com.sina.weibo"
        }
        val packageManager = context?.packageManager ?: return false
        // getPackageInfo throws NameNotFoundException for an absent package, and that becomes
        // false; only installation is checked.
        return try {
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Saves a drawable resource as a PNG in the app's cache and returns its path, or "" when it
     * can't be decoded or written.
     */
    @JvmStatic
    fun saveResource(context: Context, resId: Int): String {
        val bitmap = BitmapFactory.decodeResource(context.resources, resId) ?: return ""
        // The file name depends only on the resource id, so saving the same id again overwrites
        // the same file.
        return write(context, "res_$resId.png", bitmap)
    }

    /**
     * Saves a bitmap as a PNG in the app's cache and returns its path, or "" for no bitmap or a
     * failed write.
     */
    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap?): String {
        if (bitmap == null) return ""
        // The millisecond timestamp names the file, so two saves in the same millisecond write to
        // one file.
        return write(context, "img_${System.currentTimeMillis()}.png", bitmap)
    }

    private fun write(context: Context, name: String, bitmap: Bitmap): String {
        val dir = File(context.cacheDir, DIR)
        // The directory is created on first use; if it is missing and cannot be made, "" is
        // returned before any write.
        if (!dir.exists() && !dir.mkdirs()) return ""
        val file = File(dir, name)
        return try {
            // use closes the stream even when compress throws; PNG is lossless, so the quality of
            // 100 has no effect.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            file.absolutePath
        } catch (e: Exception) {
            ""
        }
    }
}
