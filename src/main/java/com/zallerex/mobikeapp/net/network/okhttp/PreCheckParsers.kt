/*
 * Top-level function value that parses a JSON string into PreCheckBaseInfo through JsonUtils and
 * returns a nullable result.
 */
package com.zallerex.mobikeapp.net.network.okhttp

import com.zallerex.common.util.JsonUtils
import com.zallerex.mobikeapp.data.precheck.PreCheckBaseInfo

val parser: (String) -> PreCheckBaseInfo? = { json -> JsonUtils.fromJson(json, PreCheckBaseInfo::class.java) }
