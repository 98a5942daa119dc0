/*
 * Carries the chosen country, phone number and silent and forced flags as a FragmentTab value; the
 * phone number defaults to empty and both flags to false.
 */
package com.zallerex.mobikeapp.passport.activity

import com.zallerex.mobikeapp.data.CountryEnum

internal class LoginArgs(country: CountryEnum?, phoneNumber: String = "", silent: Boolean = false, forced: Boolean = false) : FragmentTab() {
    val country: CountryEnum? = country
    val phoneNumber: String = phoneNumber
    val silent: Boolean = silent
    val forced: Boolean = forced

}
