package com.zallerex.mobikeapp.passport.mtpass

import com.meituan.passport.plugins.l
import com.zallerex.mobikeapp.util.SafeUtil

/**
 * Supplies the QQ id to the passport plugin through its single overridden getter.
 */
class QqIdProvider : l() {

    override fun a(): String {
        return SafeUtil.getQQID()
    }
}
