package com.zallerex.mobikeapp.experiment

import com.zallerex.mobikeapp.net.network.okhttp.ApiClient
import okhttp3.HttpUrl
import timber.log.Timber

class ExperimentConfig{

    companion object{
        /**
         * The setting (a system property, e.g. http://127.0.0.1:PORT) that names the experiments
         * service: it replaces the scheme and host of the address below; unset, the address stays.
         */
        const val SETTING = "exp.url"

        /**
         * The address of the experiments' config list; each call also logs the current token
         * subject.
         */
        fun getExpUrl():String {
            Timber.d("expUrl------->${ApiClient.tokenSubject}")
            val url = "https://app2.zallerex.com/api/v2/api/abtestConfig.do"
            val base = System.getProperty(SETTING) ?: return url
            return base.trimEnd('/') + HttpUrl.parse(url)!!.encodedPath()
        }
    }
}
