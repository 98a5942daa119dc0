/*
 * Holds one RepositoryContainer built from a network client. initialize must run before
 * getRepositories, because reading the lateinit field earlier throws
 * UninitializedPropertyAccessException.
 */
package com.zallerex.app

import com.zallerex.app.network.AppNetworkClient
import com.zallerex.app.network.AppNetworkConfig

object ApiManager {

    private lateinit var instance: RepositoryContainer

    fun getRepositories() = instance

    @Synchronized
    fun initialize(baseUrl: String, networkConfig: AppNetworkConfig): Boolean {
        val client = AppNetworkClient(networkConfig, baseUrl)
        // Each call builds a new client and replaces the container that earlier callers may still
        // hold.
        instance = RepositoryContainer(client.retrofit)
        return true
    }
}
