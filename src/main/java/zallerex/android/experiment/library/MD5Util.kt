/*
 * Returns the raw 16-byte MD5 digest; ZallerexHex can turn such bytes into hex text.
 */
package zallerex.android.experiment.library

import java.security.MessageDigest

/**
 * MD5 digests of strings, taken over their UTF-8 bytes.
 */
object MD5Util {
    @JvmStatic
    fun GetMD5Code(text: String): ByteArray =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
}
