/*
 * Every signature is 32 characters: 16 digest bytes, each as two hex digits with leading zeros
 * kept.
 */
package com.zallerex.common

import java.security.MessageDigest

/**
 * Signs upload payloads: the lower-case hex MD5 of the bytes given.
 */
object SignUtils {
    fun sign(bytes: ByteArray): String =
            MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
}
