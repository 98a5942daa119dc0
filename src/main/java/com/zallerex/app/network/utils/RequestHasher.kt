/*
 * Computes the digest RequestSigner signs with; the output is always 32 hex characters.
 */
package com.zallerex.app.network.utils

import java.security.MessageDigest

/**
 * Hashes request values for the headers: the lower-case hex MD5 of the text's UTF-8 bytes.
 */
object RequestHasher {

    @JvmStatic
    fun hash(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        // Masking keeps byte -1 printing as ff, not ffffffff.
        return digest.joinToString("") { String.format("%02x", it.toInt() and 0xff) }
    }
}
