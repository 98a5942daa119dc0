/*
 * Requests the state bar for a given app version through the API hub and turns the response into a
 * StateBarInfo. The conversion uses a stateless mapper object on the returned Single.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.mobikeapp.data.StateBarInfo
import com.zallerex.mobikeapp.data.StateBarResponse
import io.reactivex.functions.Function
import io.reactivex.Single

class StateBarApi(private val api: ApiHub) {

    fun fetchStateBar(appVersion: Int): Single<StateBarInfo> {
        return api.mKTApiBuilder().async(this).fetchStateBar(appVersion)
                .map(StateBarMapper)
    }

    /**
     * Converts the raw response's data into StateBarInfo.
     */
    private object StateBarMapper : Function<StateBarResponse, StateBarInfo> {
        override fun apply(response: StateBarResponse): StateBarInfo {
            return toStateBarInfo(response)
        }

        private fun toStateBarInfo(response: StateBarResponse): StateBarInfo {
            // Copies the six fields of the response's data one to one, in the order the
            // StateBarInfo constructor takes them.
            return response.data.let { StateBarInfo(it.type, it.msg, it.buttonTips, it.link, it.status, it.id) }
        }
    }
}
