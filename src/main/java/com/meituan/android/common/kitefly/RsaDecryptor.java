/*
 * Decrypts bytes with an RSA public key parsed from X.509-encoded key bytes. The plain "RSA"
 * transformation leaves mode and padding to the provider's defaults, and errors in key parsing or
 * decryption propagate to the caller.
 */
package com.meituan.android.common.kitefly;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

class RsaDecryptor {

    static byte[] decryptWithPublicKey(byte[] toDec, byte[] keyFileBytes) throws Exception {
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyFileBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
        Cipher dc = Cipher.getInstance("RSA");
        dc.init(Cipher.DECRYPT_MODE, publicKey);
        byte[] decryptedKey = dc.doFinal(toDec);

        return decryptedKey;
    }
}
