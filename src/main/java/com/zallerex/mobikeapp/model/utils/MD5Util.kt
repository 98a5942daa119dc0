/*
 * Uppercase-hex MD5 helper; a negative byte such as -1 formats as FF, keeping two digits per byte.
 */
package com.zallerex.mobikeapp.model.utils

import java.security.MessageDigest

object MD5Util {
    /**
     * The MD5 digest of the text's UTF-8 bytes, as 32 upper-case hex digits.
     */
    @JvmStatic
    fun GetMD5Code(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { String.format("%02X", it) }
}
