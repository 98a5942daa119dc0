/*
 * API client that initialises itself from the given config and base URL during construction.
 */
package com.zallerex.app.network

import com.zallerex.lib.network.BaseApiClient

class AppNetworkClient (
    config: AppNetworkConfig,
    baseUrl: String
) : BaseApiClient() {
    init {
        init(config, baseUrl)
    }
}
