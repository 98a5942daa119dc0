package com.zallerex.mobikeapp.experiment

import com.zallerex.mobikeapp.net.network.okhttp.ApiClient
import timber.log.Timber

class ExperimentConfig{

    companion object{
        /**
         * Always returns the same fixed address and only logs the current token subject on each
         * call.
         */
        fun getExpUrl():String {
            Timber.d("expUrl------->${ApiClient.tokenSubject}")
            return "https://app2.zallerex.com/api/v2/api/abtestConfig.do"
        }
    }
}
