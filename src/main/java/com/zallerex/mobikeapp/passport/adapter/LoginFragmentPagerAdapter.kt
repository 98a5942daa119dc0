/*
 * Supplies the seven login pages to a fragment pager, building each page from its position. When a
 * page implements an RxJava Observer, it is subscribed to the FragmentTab stream passed in at
 * construction. FragmentPagerAdapter calls getItem only when it holds no fragment for that
 * position, so each newly built page gets its own subscription to the shared stream.
 */
package com.zallerex.mobikeapp.passport.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.zallerex.android.app.LifecycleHost
import com.zallerex.mobikeapp.app.ZallerexLazyFragment
import com.zallerex.mobikeapp.passport.activity.FragmentTab
import com.zallerex.mobikeapp.passport.activity.I18nLoginFragment
import com.zallerex.mobikeapp.passport.activity.I18nPwdLoginFragment
import com.zallerex.mobikeapp.passport.activity.I18nVerifyCodeFragment
import com.zallerex.mobikeapp.passport.activity.LoadingLoginFragment
import com.zallerex.mobikeapp.passport.activity.LoginOldFragment
import com.zallerex.mobikeapp.passport.activity.QuickLoginFragment
import com.zallerex.mobikeapp.passport.activity.SMSLoginFragment
import io.reactivex.Observable
import io.reactivex.Observer

internal class LoginFragmentPagerAdapter(fm: FragmentManager, private val lifecycleProvider: LifecycleHost, private val observable: Observable<FragmentTab>) : FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        // This count must match the positions handled in getItem; the pager never asks for
        // position 7 or above.
        return 7
    }

    override fun getItem(position: Int): Fragment? {
        // Each position from 0 to 6 maps to one page type; for example, position 2 builds a new
        // SMSLoginFragment. Any other position yields null, so no subscription is made and no page
        // is returned.
        val fragment: ZallerexLazyFragment? = when (position) {
            0 -> LoadingLoginFragment()
            1 -> LoginOldFragment()
            2 -> SMSLoginFragment()
            3 -> QuickLoginFragment()
            4 -> I18nLoginFragment()
            5 -> I18nVerifyCodeFragment()
            6 -> I18nPwdLoginFragment()
            else -> null
        }
        // Fragments that observe tab changes are subscribed to the shared stream
        when (fragment) {
            is Observer<*> -> observable.subscribe(fragment as Observer<FragmentTab>)
        }
        return fragment
    }

    private val loadingLoginFragment by lazy { LoadingLoginFragment() }
    private val smsLoginFragment by lazy { SMSLoginFragment() }
    private val quickFragment by lazy { QuickLoginFragment() }
    private val i18nLoginFragment by lazy { I18nLoginFragment() }
    private val i18nVerifyCodeFragment by lazy { I18nVerifyCodeFragment() }
    private val i18nPwdLoginFragment by lazy { I18nPwdLoginFragment() }
}
