/*
 * Maps an id and a layer to a bucket number from 0 to 999 by hashing with MD5. It also offers
 * helpers for random digit strings and for turning a byte array into the set of positions of its
 * one bits.
 */
package zallerex.android.experiment.library

import java.util.Random

object AbtestUtils : Buckets {

    override fun getBucketNo(cid: String?, layerId: Int?): Int {

        //abtest分桶 md5

        val cidNoNull = cid ?: randomString('1'..'9', 6)

        val key = cidNoNull + if (layerId != null) {
            layerId
        } else {
            0
        }
        // The key is the id followed by the layer, e.g. id "abc" with layer 3 hashes "abc3", and
        // with a null layer hashes "abc0".
        val hash = ZallerexHex.encodeHex(MD5Util.GetMD5Code(key))
        val hashStr = String(hash)
        // Takes the 15 hex digits that end one before the last character, then parses them as base
        // 16 and reduces them modulo 1000.
        val bucketStr = hashStr.substring(hashStr.length - 16, hashStr.length - 1)
        val bucketNo = bucketStr.toLong(16)
        return (if (bucketNo < 0L) -1 * bucketNo else bucketNo).rem(1000).toInt()
    }

    fun randomString(range: ClosedRange<Char>, i: Int): String {
        val chars = mutableListOf<Char>()
        for (j in (1..i)) {
            chars.add((Random().nextInt(range.endInclusive - range.start) + range.start.toInt()).toChar())
        }
        return chars.joinToString("")
    }

    private fun intToList(value: Int): List<Int> {

        val list = mutableListOf<Int>()
        // The string is reversed so index i is bit i counted from the least significant end.
        // Reading only the low eight bits also drops the sign extension of negative bytes.
        val bits = StringBuilder(Integer.toBinaryString(value)).reverse()
        
        for (i in 0 until Math.min(bits.length, 8)) {
            if (bits[i] == '1') {
                list.add(i)
            }
        }
        return list
    }

    fun byteArrayToSet(byteArray: ByteArray): Set<Int> {
        val set = hashSetOf<Int>()
        for (i in byteArray.indices) {
            val temp = byteArray[i]
            for (j in intToList(temp.toInt())) {
                // Byte i covers positions 8i to 8i+7, e.g. bytes [5, 1] give {0, 2, 8}.
                set.add(j + 8 * i)
            }
        }
        return set
    }
}
