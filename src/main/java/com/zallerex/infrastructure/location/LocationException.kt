package com.zallerex.infrastructure.location

/**
 * A location fix that failed; the providers publish it as the error of their notification stream.
 */
open class LocationException(message: String?, cause: Throwable?) : Exception(message, cause)

/**
 * The location SDK reported that it could not locate.
 */
class LocationFailedException(message: String) : LocationException(message, null)

/**
 * The location permission is not granted.
 */
class LocationPermissionDeniedException : LocationException("Location permission denied", null)
