/*
 * Encrypts a string with DES in CBC mode and returns Base64 text. The key string's bytes supply
 * both the DES key and the IV. Every failure ends in an empty string instead of an exception.
 */
package com.meituan.android.common.kitefly.utils;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCrypto {

    /**
     * DES encrypt（with mode CBC, padding PKCS5Padding）, result Base64 encoded
     */
    public static String encryptDes(String data, String keyStr) {
        DESKeySpec keySpec = null;
        SecretKey key = null;
        try {
            // DESKeySpec takes the first 8 bytes of the key string in the platform charset. Fewer
            // than 8 bytes throws here, which leaves key and keySpec null so that the cipher step
            // fails later.
            keySpec = new DESKeySpec(keyStr.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            key = keyFactory.generateSecret(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
        try {
            // PKCS5 padding rounds up to whole 8-byte blocks, so 5 input bytes give 8 cipher bytes
            // (12 Base64 characters) and 8 input bytes give 16. Base64.DEFAULT also inserts line
            // breaks.
            return Base64.encodeToString(doDesCipher(data.getBytes("UTF8"), key, keySpec), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {

        }
    }

    private static byte[] doDesCipher(byte[] input, Key key, DESKeySpec keySpec) {
        try {
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding"); // security weakness
            // The IV is the same 8 key bytes, so equal data and key always produce equal output.
            c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(keySpec.getKey()));
            return c.doFinal(input);
        } catch (Exception e) {
            e.printStackTrace();
            // Returning null makes the Base64 step in encryptDes throw, and its catch turns that
            // into an empty string.
            return null;
        } finally {

        }
    }

}
