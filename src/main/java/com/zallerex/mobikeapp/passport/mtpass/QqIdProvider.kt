/*
 * Supplies the passport OAuth plugin with the QQ app id that SafeUtil returns.
 */
package com.zallerex.mobikeapp.passport.mtpass

import com.meituan.passport.plugins.OAuthPlugin
import com.zallerex.mobikeapp.util.SafeUtil

class QqIdProvider : OAuthPlugin() {

    override fun getQQAppId(): String {
        return SafeUtil.getQQID()
    }
}
