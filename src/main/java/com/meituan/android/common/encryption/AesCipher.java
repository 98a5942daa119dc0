package com.meituan.android.common.encryption;

import android.content.Context;

/** Aes加密算法。 */
public class AesCipher {

    /**
     * 加密方法
     *
     * @param context 上下文
     * @param data 原始数据
     * @param key 密钥
     * @param algorithm 加密算法
     * @return 字节数组，算法不是 AES 时为 null
     */
    public static byte[] encrypt(Context context, byte[] data,
            byte[] key, String algorithm) {
        // The created instance is discarded; only the static call below does work.
        new AesCipher();
        // Algorithm match ignores case, so "aes" works too; a null algorithm throws
        // NullPointerException.
        if (algorithm.equalsIgnoreCase("AES")) {
            // The trailing 1 selects encryption; decrypt passes 0 to the same native call.
            return EncryptionJni.encyptDataAES2(context, data, key, 1);
        }
        return null;
    }

    /**
     * 解密方法
     *
     * @param context 上下文
     * @param data 原始加密数据
     * @param key 密钥
     * @param algorithm 解密算法
     * @return 字节数组，算法不是 AES 时为 null
     */
    public static byte[] decrypt(Context context, byte[] data,
            byte[] key, String algorithm) {
        new AesCipher();
        if (algorithm.equalsIgnoreCase("AES")) {
            // Same native call as encrypt, with mode 0 for decryption.
            return EncryptionJni.encyptDataAES2(context, data, key, 0);
        }
        return null;
    }

}
