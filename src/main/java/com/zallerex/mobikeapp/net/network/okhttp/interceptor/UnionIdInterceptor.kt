/*
 * Interceptor whose intercept method and union id supplier are external methods, which Installer
 * registers when each class loads. Each instance builds its own UnionIdMonitor from the
 * application context, passing the value 231.
 */
package com.zallerex.mobikeapp.net.network.okhttp.interceptor

import android.content.Context
import com.dianping.monitor.impl.a
import com.zallerex.android.app.AppContext
import mt.protect.Installer
import okhttp3.Interceptor
import okhttp3.Response

// external 方法的实现由 mt.protect.Installer 在类加载时注册
class UnionIdInterceptor : Interceptor {

    /**
     * AppContext.get() must already return a Context when the interceptor is constructed, since
     * the result is cast.
     */
    private val reporter = UnionIdMonitor(AppContext.get() as Context, 231)

    companion object {
        init {
            Installer.installClass(UnionIdInterceptor::class.java, 1073741836)
        }
    }

    external override fun intercept(chain: Interceptor.Chain): Response

    /**
     * Subclass of a whose getUnionid is external.
     */
    class UnionIdMonitor(ctx: Context, mode: Int) : a(ctx, mode) {
        companion object {
            init {
                Installer.installClass(UnionIdMonitor::class.java, -2147483634)
            }
        }

        external override fun getUnionid(): String
    }

}
