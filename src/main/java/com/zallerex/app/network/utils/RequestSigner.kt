/*
 * Turns a parameter map and a secret into one signature string.
 */
package com.zallerex.app.network.utils

/**
 * Signs request parameters: the pairs sorted by name, joined as `name=value` with `&`, the secret
 * appended, hashed by [RequestHasher].
 */
object RequestSigner {

    @JvmStatic
    fun sign(parameters: Map<String, String>, secret: String): String {
        // Example: {b=2, a=1} with secret s hashes "a=1&b=2s"; values join unescaped.
        val joined = parameters.entries
                .sortedBy { it.key }
                .joinToString("&") { "${it.key}=${it.value}" }
        return RequestHasher.hash(joined + secret)
    }
}
