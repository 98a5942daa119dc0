/*
 * OkHttp interceptor whose work is done by external methods, which Installer registers in each
 * class's static initializer. This means a class must be loaded before its external methods can
 * run. The private helpers sign a parameter map together with headers, produce a signature pair,
 * rebuild a form body, and sign a whole request or a body. A pair formatter and a parameter
 * comparator support this work.
 */
package com.zallerex.mobikeapp.net.network.okhttp.interceptor

import java.util.Comparator
import java.util.HashMap
import mt.protect.Installer
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

// external 方法的实现由 mt.protect.Installer 在类加载时注册
class RequestSigner : Interceptor {

    companion object {
        init {
            // Runs once when the class loads, and the external methods below have no
            // implementation until it has run.
            Installer.installClass(RequestSigner::class.java, -2147483636)
        }
    }

    /**
     * Function object that maps a key/value pair to a string, where both invoke and format are
     * external.
     */
    private object ParamPairFormatter : (Pair<String, String>) -> String {
        init {
            Installer.installClass(ParamPairFormatter::class.java, -2147483632)
        }

        external fun format(e: Pair<String, String>): String

        external override fun invoke(p1: Pair<String, String>): String
    }

    /**
     * Generic comparator whose compare is external and registered in its own companion
     * initializer.
     */
    class ParamComparator<T> : Comparator<T> {
        companion object {
            init {
                Installer.installClass(ParamComparator::class.java, 1073741826)
            }
        }

        external override fun compare(o1: T, o2: T): Int
    }

    private external fun signParams(params: Map<String, String>, headers: Headers): HashMap<String, String>

    private external fun sign(params: HashMap<String, String>): Pair<String, String>

    private external fun buildFormBody(params: Map<String, String>): FormBody

    private external fun signRequest(request: Request): Request

    private external fun signBody(body: RequestBody, headers: Headers): RequestBody

    /**
     * OkHttp calls this for each request that passes through this interceptor.
     */
    external override fun intercept(chain: Interceptor.Chain): Response

}
