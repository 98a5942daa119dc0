/*
 * Lists the calls a sign-in page may make on its host screen. Default arguments let a page write
 * showProgress(true), buildAgreementText() or choseFragmentTab(id), passing text, loginPage,
 * backTo or data only when needed.
 */
package com.zallerex.mobikeapp.passport.activity

import android.text.SpannableStringBuilder
import com.zallerex.mobikeapp.data.CountryEnum
import com.zallerex.mobikeapp.data.LoginInfo
import com.zallerex.mobikeapp.passport.util.LoginHelper

/**
 * The sign-in screen as its pages see it: the pages switch tabs, show progress, register the tabs
 * that close the screen, and hand it the signed-in session.
 */
interface PassportFormView {
    fun showVoiceVerifyCodeAlert()

    fun requestPhoneLogin()

    fun onLoginSuccess(loginInfo: LoginInfo)

    fun buildAgreementText(loginPage: Boolean = false): SpannableStringBuilder

    fun addCloseTab(pos: Int)

    fun removeCloseTab(pos: Int)

    fun showProgress(show: Boolean, text: String? = null)

    fun choseFragmentTab(tabId: Int, backTo: Boolean = false, data: FragmentTab? = null)

    fun getCountryCodePair(countryEnum: CountryEnum?): Pair<CountryEnum, String>?

    fun getHelper(): LoginHelper

    fun showCustomerServiceMenu(show: Boolean)
}
