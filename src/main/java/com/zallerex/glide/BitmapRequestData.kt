/*
 * Describes one bitmap request by remote URL, local resource id, transformations and cache policy.
 * Equality and hashing use the transformations' keys, so equivalent requests built separately
 * still match.
 */
package com.zallerex.glide

import com.squareup.picasso.BitmapTransformation

data class BitmapRequestData(val remote : String?,
                             val local : Int,
                             val transformations : List<BitmapTransformation> = emptyList(),
                             val skipMemoryCache : Boolean = false) {

    /**
     * The value -1 marks a hash not yet computed, so a hash that really equals -1 is recomputed on
     * every call.
     */
    private var cachedHashCode : Int = -1

    override fun equals(other: Any?): Boolean {
        if (other !is BitmapRequestData) return false

        // Transformations are compared by their keys, in order, not by instance.
        val tf = transformations.map { it.key() }
        val otherTf = other.transformations.map { it.key() }
        return remote == other.remote && local == other.local &&
                tf == otherTf && skipMemoryCache == other.skipMemoryCache
    }

    override fun hashCode(): Int {
        return cachedHashCode.let {
            if (it != -1) return@let it
            val a = 0

            val b = a + (remote?.hashCode() ?: 0)
            var c = b
            // Example: with remote null and local 5, this gives 0*37+5=5, then 5*37+1=186 when the
            // cache is not skipped and there are no transformations.
            c *= 37
            c += local.hashCode()
            c *= 37
            c += if (skipMemoryCache) 0 else 1

            for (tf in transformations) {
                c *= 37
                c += tf.key().hashCode()
            }

            cachedHashCode = c
            return c
        }
    }
}
