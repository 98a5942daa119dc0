/*
 * Pairs an integer spot id with an event id that may be null.
 */
package com.zallerex.modeladx.http

data class LingXiData (val spotId : Int, val eventId : Long?)
