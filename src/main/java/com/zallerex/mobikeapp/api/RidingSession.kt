package com.zallerex.mobikeapp.api

/**
 * The ride in progress that [RidingManager] keeps between its unlock and its end.
 */
class RidingSession
