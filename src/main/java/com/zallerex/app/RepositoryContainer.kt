/*
 * Builds three repositories from one Retrofit instance, creating a service interface for each API
 * and passing it in. The accessors then hand out the same repository objects for as long as this
 * container lives.
 */
package com.zallerex.app

import com.zallerex.app.api.NearbyApi
import com.zallerex.app.api.PaymentApi
import com.zallerex.app.api.RedPacketApi
import com.zallerex.app.api.UserAuthApi
import com.zallerex.app.repo.BikeRepository
import com.zallerex.app.repo.PayRepository
import com.zallerex.app.repo.UserRepository
import retrofit2.Retrofit
import timber.log.Timber

class RepositoryContainer constructor(retrofit: Retrofit) {

    init {
        Timber.d("init repo")
    }

    /**
     * These accessors sit above the properties, but they can only be called after construction has
     * finished, so every field is already set when they run.
     */
    fun accountRepository() = userRepository
    fun getBikeRepository() = bikeRepository
    fun unicomApi() = payRepository
    private val userRepository: UserRepository = UserRepository(retrofit.create(UserAuthApi::class.java))
    /**
     * BikeRepository takes two services, the nearby one and the red packet one, both created from
     * the same Retrofit.
     */
    private val bikeRepository: BikeRepository = BikeRepository(retrofit.create(NearbyApi::class.java), retrofit.create(RedPacketApi::class.java))
    private val payRepository: PayRepository = PayRepository(retrofit.create(PaymentApi::class.java))
}
