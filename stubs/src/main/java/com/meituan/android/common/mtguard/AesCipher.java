// Stand-in for the security guard SDK's cipher; AES in Java, the guard's native checks off.
package com.meituan.android.common.mtguard;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    /** The device id the guard assigned, sent as the "mtgdid" header once known. */
    public static volatile String mtgDid;

    private AesCipher() {
    }

    /** Whether the guard's native signing is there to be called. */
    public static boolean isAvailable() {
        return GuardLibrary.isLoaded();
    }

    /** Whether the app can't be shown to be untampered: so while the guard's checks can't run. */
    public static boolean isTampered() {
        return !GuardLibrary.isLoaded();
    }

    public static byte[] encrypt(byte[] data, byte[] key, String algorithm) {
        return run(Cipher.ENCRYPT_MODE, data, key, algorithm);
    }

    public static byte[] decrypt(byte[] data, byte[] key, String algorithm) {
        return run(Cipher.DECRYPT_MODE, data, key, algorithm);
    }

    /** AES/ECB/PKCS5 under the first 16 bytes of the key's SHA-256; null for another algorithm or a failure. */
    private static byte[] run(int mode, byte[] data, byte[] key, String algorithm) {
        if (data == null || key == null || !"AES".equalsIgnoreCase(algorithm)) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key);
            byte[] aesKey = new byte[16];
            System.arraycopy(digest, 0, aesKey, 0, aesKey.length);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(aesKey, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
