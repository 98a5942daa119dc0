/*
 * Implements the fingerprint plugin by passing the stored provider to a static helper and
 * returning its string result, which may be null.
 */
package com.zallerex.mobikeapp.mtg

import com.meituan.android.common.dfingerprint.b
import com.meituan.passport.plugins.FingerprintPlugin

/**
 * mtGuard 插件实现
 */
class MtGuardPlugin(private val provider: b): FingerprintPlugin() {
    override fun fingerprint(): String? {
        return com.meituan.android.common.mtguard.b.a(provider)
    }
}
