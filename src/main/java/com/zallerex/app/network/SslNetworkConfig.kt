/*
 * Concrete AppNetworkConfig whose SSL setup stays off unless sslEnabled is passed as true.
 */
package com.zallerex.app.network

import com.zallerex.app.network.interceptors.HeaderSource

class SslNetworkConfig(
    headerProvider: HeaderSource,
    val sslEnabled: Boolean = false
) : AppNetworkConfig(headerProvider, sslEnabled) {

}
