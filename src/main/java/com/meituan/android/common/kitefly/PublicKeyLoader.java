/*
 * Reads the asset kitefly_rsa_public.key as X.509-encoded bytes and turns them into an RSA
 * PublicKey. I/O and key-format errors propagate to the caller.
 */
package com.meituan.android.common.kitefly;

import android.content.Context;

import java.io.DataInputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

class PublicKeyLoader {
    static PublicKey loadPublicKey(Context context) throws Exception {
        final String RSA_ALGORITHM = "RSA";
        DataInputStream dis = new DataInputStream(context.getAssets().open("kitefly_rsa_public.key"));
        // Uses available() as the asset's full length, so the whole key must be readable from the
        // stream at once.
        byte[] keyBytes = new byte[dis.available()];
        dis.readFully(keyBytes);
        dis.close();
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
        return keyFactory.generatePublic(keySpec);
    }
}
