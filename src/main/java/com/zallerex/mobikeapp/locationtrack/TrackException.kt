package com.zallerex.mobikeapp.locationtrack

sealed class TrackException(message: String?) : Exception(message)

/**
 * A location was asked for while no track is being recorded.
 */
class TrackEmptyIdException : TrackException("no track is being recorded")
