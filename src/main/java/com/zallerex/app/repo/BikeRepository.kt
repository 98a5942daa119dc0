package com.zallerex.app.repo

import com.zallerex.app.api.NearbyApi
import com.zallerex.app.api.RedPacketApi
import com.zallerex.app.repo.base.BaseRepository

/** The bike endpoints: nearby bikes and the red packets on offer. */
class BikeRepository(private val nearbyApi: NearbyApi, private val redPacketApi: RedPacketApi) : BaseRepository()
