/*
 * Turns bytes into lowercase hex, with two chars per byte, such as the 16 bytes of an MD5 digest
 * giving 32 chars.
 */
package zallerex.android.experiment.library

/**
 * Hex encoding of bytes, two lowercase digits per byte.
 */
object ZallerexHex {
    private val DIGITS = "0123456789abcdef".toCharArray()

    @JvmStatic
    fun encodeHex(data: ByteArray): CharArray {
        val out = CharArray(data.size * 2)
        for (i in data.indices) {
            // Masking turns the signed byte into 0..255: byte -1 becomes 255, giving "ff"; without
            // the mask, the shift would give a negative index into DIGITS.
            val v = data[i].toInt() and 0xff
            out[2 * i] = DIGITS[v ushr 4]
            out[2 * i + 1] = DIGITS[v and 0x0f]
        }
        return out
    }
}
