/*
 * First page of the login flow. It shows a plain layout and, each time it becomes visible, tells
 * the host PassportFormView which page to move to. The country comes from the SIM or network ISO
 * code, with the operation config's country as the fallback. China goes to phone login when the
 * login service is available and to tab 2 otherwise. Any other country goes to tab 4 with
 * LoginArgs, and an undetermined country goes to tab 2.
 */
package com.zallerex.mobikeapp.passport.activity

import android.content.Context
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.app.ZallerexLazyFragment
import com.zallerex.mobikeapp.data.CountryEnum
import com.zallerex.mobikeapp.data.OperationConfig
import com.zallerex.mobikeapp.passport.R
import zallerex.android.common.services.ServiceLocator

/**
 * Login Loading: 初始Login页面, 主要是作为引导
 */
class LoadingLoginFragment : ZallerexLazyFragment() {
    /**
     * Set in onAttach only when the context implements PassportFormView; otherwise every
     * navigation call does nothing.
     */
    private var host: PassportFormView? = null
    override fun createView(inflater: LayoutInflater, parent: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_loading_login, parent, false)
    }

    /**
     * Runs on every visit, not only the first, so the target page is chosen again whenever this
     * page returns.
     */
    override fun onUserVisible(firstVisit: Boolean) {
        var countryEnum = detectCountry()
        //在没有定位到国家的情况下, 使用配置的country来跳
        if (countryEnum == null) {
            val configInfo: OperationConfig? = InstanceHolderB.getInstance().operationConfig.getValue()
            countryEnum = configInfo?.country
        }
        //仍未确定国家时, 切到页面 2
        if (countryEnum == null) {
            host?.choseFragmentTab(2)
            return
        }
        //登陆界面完全由国家属性驱动
        when (countryEnum) {
            CountryEnum.China -> {
                if (ServiceLocator
                                .get()
                                .loginService()
                                .isAvailable())
                    host?.requestPhoneLogin()
                else
                    host?.choseFragmentTab(2)
            }
            else -> {
                host?.choseFragmentTab(4, data = LoginArgs(countryEnum))
            }

        }
    }

    /**
     * Uses the SIM ISO code, or the network code when the SIM gives an empty one. The code is
     * uppercased and compared with each CountryEnum iso: "ru" becomes "RU" and matches a constant
     * whose iso is "RU", and the result is null when nothing matches.
     */
    private fun detectCountry(): CountryEnum? {
        val tm = (context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)!!
        var iso = tm.simCountryIso
        if (TextUtils.isEmpty(iso))
            iso = tm.networkCountryIso
        val countryEnums = CountryEnum.values()
        //获取国家
        for (countryEnum in countryEnums) {
            if (countryEnum.iso == iso.toUpperCase()) {
                return countryEnum
            }
        }
        return null
    }

    override fun onPageHidden() {

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is PassportFormView) {
            host = context
        }
    }

}
