/*
 * Keeps the phone number and country id entered before login in the private "login_info"
 * SharedPreferences, so they outlive app restarts. Writes use apply(), which returns at once and
 * persists in the background. Reads give "" or CountryEnum.Unknown.id when nothing was saved.
 */
package com.zallerex.mobikeapp.util

import android.content.Context
import com.zallerex.mobikeapp.data.CountryEnum

class PreLoginStore {

    fun savePreLoginMobileNo(context: Context, mobileNo: String) {
        // All pre-login values share the "login_info" file.
        context.getSharedPreferences("login_info", Context.MODE_PRIVATE)
                .edit()
                .putString("pre_login_mobile_no", mobileNo)
                .apply()
    }

    /**
     * The trailing ?: "" covers getString's nullable platform return, so callers always get a
     * non-null String.
     */
    fun getPreLoginMobileNo(context: Context): String {
        return context.getSharedPreferences("login_info", Context.MODE_PRIVATE)
                .getString("pre_login_mobile_no", "") ?: ""
    }

    fun savePreLoginCountryId(context: Context, id: Int) {
        context.getSharedPreferences("login_info", Context.MODE_PRIVATE)
                .edit()
                .putInt("pre_login_country_id", id)
                .apply()
    }

    fun getPreLoginCountryId(context: Context): Int {
        return context.getSharedPreferences("login_info", Context.MODE_PRIVATE)
                .getInt("pre_login_country_id", CountryEnum.Unknown.id)
    }

    companion object {
        /**
         * Eagerly created single instance. The class holds no state, so each call only needs a
         * Context.
         */
        val instance: PreLoginStore = PreLoginStore()
    }
}
