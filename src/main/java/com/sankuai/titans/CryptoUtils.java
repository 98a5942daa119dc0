/*
 * Two static helpers encrypt a UTF-8 string with a key supplied by the caller and return Base64
 * text. One uses an RSA public key and the other an AES secret key; neither keeps any state
 * between calls.
 */
package com.sankuai.titans;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts data a page hands to the app, for the page to send on. Results are Base64 without line
 * breaks.
 */
public class CryptoUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * RSA with PKCS#1 padding; key is the Base64 of an X.509 public key.
     */
    public static String rsaEncrypt(String data, String key) throws Exception {
        // The key must be Base64 of a DER-encoded public key; a malformed key fails in decode or
        // generatePublic and the exception reaches the caller.
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // RSA with PKCS#1 padding takes at most the key's byte length minus 11 of plain text, e.g.
        // 245 bytes for a 2048-bit key; longer data makes doFinal throw.
        return Base64.encodeToString(cipher.doFinal(data.getBytes(UTF_8)), Base64.NO_WRAP);
    }

    /**
     * AES with PKCS#5 padding; key is the text of a 16, 24 or 32 byte key.
     */
    public static String aesEncrypt(String data, String key) throws Exception {
        // The key text's UTF-8 bytes are the raw key, so its byte length, not its character count,
        // must be 16, 24 or 32, or init throws.
        SecretKeySpec spec = new SecretKeySpec(key.getBytes(UTF_8), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, spec);
        return Base64.encodeToString(cipher.doFinal(data.getBytes(UTF_8)), Base64.NO_WRAP);
    }
}
