/*
 * Singleton RxJava consumer that receives pre-check base info and passes it to a private handler
 * with an empty body.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.zallerex.mobikeapp.data.precheck.PreCheckBaseInfo
import io.reactivex.functions.Consumer

object MainTabActivityPreCheckConsumer : Consumer<PreCheckBaseInfo> {
    override fun accept(t: PreCheckBaseInfo) = handlePreCheck(t)
    private fun handlePreCheck(info: PreCheckBaseInfo) {}
}
