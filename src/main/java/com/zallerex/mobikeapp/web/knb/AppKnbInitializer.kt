/*
 * Prepares the web container with the app's data. One MtGuardInfo is shared by the values provider
 * and the bridge handler. The provider is registered with KnbAppEnvironment and also answers the
 * KnbManager callback. The package channel read here is passed both as an argument and through
 * that callback.
 */
package com.zallerex.mobikeapp.web.knb

import android.content.Context
import com.meituan.android.walle.WalleChannelReader
import com.sankuai.meituan.android.knb.KnbInitializer
import com.sankuai.meituan.android.knb.KnbManager
import com.sankuai.meituan.android.knb.impl.DefaultFlagProvider
import com.sankuai.meituan.android.knb.KnbAppEnvironment
import com.zallerex.mobikeapp.BuildConfig
import com.zallerex.mobikeapp.mtguard.MtGuardInfo

/**
 * Sets up the web container when its first page opens: the app's values for pages
 * ([KnbInfoProvider]) and the app's side of the page bridge ([KnbJsHandler]).
 */
class AppKnbInitializer : KnbInitializer {

    override fun init(context: Context) {
        val guard = MtGuardInfo()
        val info = KnbInfoProvider(guard, context)
        KnbAppEnvironment.setProvider(info)
        val channel = WalleChannelReader.getChannel(context)
        KnbManager.init(context, null, DefaultFlagProvider(), KnbJsHandler(guard, context), channel, 0,
            object : KnbManager.AppInfoProvider {
                override fun getToken(): String? = info.getToken()
                override fun getUserId(): String = info.getUserId()
                // The uuid is answered with the provider's union id.
                override fun getUuid(): String? = info.getUnionId()
                override fun getChannel(): String? = channel
                override fun getAppVersion(): String = BuildConfig.VERSION_NAME
            })
    }
}
