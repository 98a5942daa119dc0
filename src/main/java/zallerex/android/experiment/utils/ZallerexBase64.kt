/*
 * Hands out the standard library's URL-safe Base64 decoder, which reads '-' and '_' in place of
 * '+' and '/'.
 */
package zallerex.android.experiment.utils

import java.util.Base64

/**
 * Base64 codecs; the URL decoder reads the URL-safe alphabet that the server uses for
 * partition numbers.
 */
object ZallerexBase64 {
    @JvmStatic
    fun getUrlDecoder(): Base64.Decoder = Base64.getUrlDecoder()
}
