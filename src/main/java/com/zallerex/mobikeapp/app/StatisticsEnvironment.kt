/*
 * Supplies the statistics SDK with location, city and user identity, each read fresh on every
 * call. Coordinates come from the latest location stream value and the city from api. Login data
 * comes from UserCenter first, then the app's own session, and the channel values stay null.
 */
package com.zallerex.mobikeapp.app

import android.content.Context
import com.meituan.android.common.statistics.Interface.AbsEnvironment
import com.meituan.passport.UserCenter
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.api.api

class StatisticsEnvironment(private val context: Context): AbsEnvironment() {

    override fun getLat(): String? {
        // Before any location is known loc is null, and the safe calls return null instead of
        // throwing.
        val loc = LocationServices.locationProvider.locationStream.getValue()
        return loc?.latitude?.toString()
    }

    override fun getLng(): String? {
        val loc = LocationServices.locationProvider.locationStream.getValue()
        return loc?.longitude?.toString()
    }

    override fun getCityId(): String? {
        // Any exception from the api lookup, or a null city code, yields an empty string rather
        // than null.
        return try {
            api.currentCityCode ?: ""
        }catch (e: Exception){
            ""
        }
    }

    override fun getLoginType(): String? {
        val userCenter = UserCenter.getInstance(this.context)
        // A logged-out user reports login type 0.
        return (if(userCenter.isLogin) userCenter.loginType else 0).toString()
    }

    override fun getUid(): String? {
        val userCenter = UserCenter.getInstance(this.context)
        // Passport login wins; otherwise a logged-in app session supplies mtUserId, and every
        // other case, including a null loginInfo or mtUserId, reports "0".
        return if(userCenter.isLogin)
            userCenter.user.id.toString()
        else
            if(api.userSession.isLoggedIn){
                api.userSession.loginInfo?.mtUserId ?: "0"
            }else "0"

    }

    override fun getCh(): String? {
        return null
    }

    override fun getLch(): String? {
        return null
    }
}
