/*
 * IOException keeping the URL, status code and nullable body, with all three in its message.
 */
package com.zallerex.common.util

import java.io.IOException

class HttpStatusCodeException(@JvmField val url: String, @JvmField val code: Int, @JvmField val body: String?) : IOException("$url, Status code $code, $body")
