/*
 * Parses a Base64-encoded X.509 public key and encrypts bytes with it using RSA with PKCS#1 v1.5
 * padding. Both calls print the stack trace and return null on the failures they catch.
 */
package com.zallerex.common.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RsaUtils {

    private static String algorithm = "RSA";
    private static String transformation = "RSA/ECB/PKCS1Padding";

    /**
     * PKCS#1 v1.5 padding caps the data at the key size in bytes minus 11, for example 245 bytes
     * with a 2048-bit key. Longer input fails inside the try and returns null.
     */
    public static byte[] encrypt(byte[] data, PublicKey key) {

        try {
            // Cipher instance
            Cipher cipher = Cipher.getInstance(transformation);

            // initialize
            cipher.init(Cipher.ENCRYPT_MODE, key);

            // encrypt
            return cipher.doFinal(data);

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static PublicKey parsePublicKey(String keyValue) {
        try {
            // The decoded bytes must be a DER X.509 SubjectPublicKeyInfo. A null keyValue is
            // handled by the NullPointerException catch and returns null.
            byte[] decoded = Base64.decode(keyValue, Base64.DEFAULT);

            KeySpec keySpec = new X509EncodedKeySpec(decoded);
            KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
            return keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }
}
