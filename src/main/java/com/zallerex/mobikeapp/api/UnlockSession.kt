package com.zallerex.mobikeapp.api

/**
 * One unlock that [RidingManager] runs.
 */
class UnlockSession
