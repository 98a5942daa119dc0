package com.zallerex.mobikeapp.passport.activity

/**
 * The data that the login screen hands to the tab it switches to (the country and number to
 * start from, or a number to verify); each kind of data is a subclass.
 */
open class FragmentTab
