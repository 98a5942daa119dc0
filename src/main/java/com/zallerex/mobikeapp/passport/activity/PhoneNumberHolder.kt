package com.zallerex.mobikeapp.passport.activity

/**
 * Phone number defaults to empty when none is given.
 */
class PhoneNumberHolder(val phoneNumber: String = "") : FragmentTab()
