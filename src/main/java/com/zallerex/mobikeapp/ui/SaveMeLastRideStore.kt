/*
 * Persists the order id, bike id and end time of the user's most recent ride, fed from both bike
 * and e-bike streams, and exposes them read-only. Ride-state streams store the bike id on
 * Unlocking and Reserving, and both order and bike id on Riding. Ride-result streams store an end
 * time only when the result's order matches the stored order id. Logout clears both ids.
 * Subscriptions begin on first access to the object.
 */
package com.zallerex.mobikeapp.ui

import com.gojuno.koptional.None
import com.zallerex.android.AppPreferences
import com.zallerex.mobikeapp.api.ApiManager
import com.zallerex.mobikeapp.api.ServiceHolder
import com.zallerex.mobikeapp.data.EBikeRidingState
import com.zallerex.mobikeapp.data.RidingState
import com.zallerex.rxjava.PreferenceDefaultSubject
import com.zallerex.rxjava.value
import org.snailya.kotlinparsergenerator.d

object SaveMeLastRideStore {
    /** The store itself, as its Java callers reach it (SaveMeLastRideStore.instance). */
    @JvmField
    val instance = this


    /**
     * The empty string marks "nothing stored"; the getters turn empty or blank values into null.
     */
    private val lastOrderIdHolder = PreferenceDefaultSubject(AppPreferences.getPreferencesName(), "saveMeALastOrderId", "", d.h())
    private val lastBikeIdHolder = PreferenceDefaultSubject(AppPreferences.getPreferencesName(), "saveMeALastBikeId", "", d.h())
    /**
     * Stays 0L until a matching result arrives, and logout does not reset it.
     */
    private val lastOrderEndTimeHolder = PreferenceDefaultSubject(AppPreferences.getPreferencesName(), "saveMeALastOrderEndTime", 0L, d.f())
    val lastOrderId: String?
        get() {
            val v = lastOrderIdHolder.value
            // Blank values such as "  " are treated as absent as well.
            if (v.trim().isEmpty()) {
                return null
            }
            return v
        }

    val lastBikeId: String?
        get() {
            val v = lastBikeIdHolder.value
            if (v.trim().isEmpty()) {
                return null
            }
            return v
        }

    val lastOrderEndTime: Long
        get() = lastOrderEndTimeHolder.value

    init {
        ApiManager.instance.riding.rideResult.subscribe {
            it.toNullable()?.run {
                // Results for any other order are ignored, so the end time only ever belongs to
                // the stored order.
                if (this.orderId == lastOrderId) {
                    lastOrderEndTimeHolder.setValue(this.endTime)
                }
            }

        }

        ServiceHolder.getInstance().rideResult.subscribe {
            it.toNullable()?.run {
                if (this.orderId == lastOrderId) {
                    lastOrderEndTimeHolder.setValue(this.endTime)
                }
            }

        }

        ApiManager.instance.riding.subscribe {
            if (it is RidingState.Unlocking) {
                // When an Unlocking state has no bike info, the previously stored bike id is kept.
                it.bikeInfo?.id?.let {
                    lastBikeIdHolder.setValue(it)
                }
            } else if (it is RidingState.Riding) {
                // A new Riding state overwrites the ids, while the end time still holds the
                // previous ride's value until this ride's result arrives.
                lastOrderIdHolder.setValue(it.orderId)
                lastBikeIdHolder.setValue(it.bikeInfo.id)
            } else if (it is RidingState.Reserving) {
                lastBikeIdHolder.setValue(it.bikeInfo.id)
            }
        }

        ServiceHolder.getInstance().subscribe {
            if (it is EBikeRidingState.Unlocking) {
                it.bikeInfo?.id?.let {
                    lastBikeIdHolder.setValue(it)
                }
            } else if (it is EBikeRidingState.Riding) {
                lastOrderIdHolder.setValue(it.orderId)
                lastBikeIdHolder.setValue(it.bikeInfo.id)
            } else if (it is EBikeRidingState.Reserving) {
                lastBikeIdHolder.setValue(it.bikeInfo.id)
            }
        }

        ApiManager.instance.login.subscribe {
            // None from the login stream means no session, so the stored ids are blanked.
            if (it == None) {
                lastOrderIdHolder.setValue("")
                lastBikeIdHolder.setValue("")
                lastBikeIdHolder.setValue("")
                lastOrderIdHolder.setValue("")
            }
        }
    }

}
