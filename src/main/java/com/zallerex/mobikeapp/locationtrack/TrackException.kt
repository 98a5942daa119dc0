package com.zallerex.mobikeapp.locationtrack

sealed class TrackException(message: String?) : Exception(message)
