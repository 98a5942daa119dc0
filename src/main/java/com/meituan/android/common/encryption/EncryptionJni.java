/*
 * Declares one native AES call for this package; its class initializer calls GuardLibrary.isLoaded
 * before the native method can run.
 */
package com.meituan.android.common.encryption;

import android.content.Context;

import com.meituan.android.common.mtguard.GuardLibrary;

/** Aes加密的本地方法，在安全库的本地代码里。 */
class EncryptionJni {
    static {
        GuardLibrary.isLoaded();
    }

    /**
     * mode 1 加密，0 解密。
     */
    static native byte[] encyptDataAES2(Context context, byte[] data, byte[] key, int mode);
}
