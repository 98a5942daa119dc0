/*
 * Encrypts a string with an RSA public key and returns the output of Base64Util.encode. The UTF-8
 * bytes are cut into chunks that fit one PKCS#1-padded RSA operation, and the ciphertext blocks
 * are joined in order. Both public methods run the same steps; each returns an empty string for
 * null or empty input and null if any step throws.
 */
package com.meituan.passport.encryption;

import com.meituan.passport.utils.IoUtils;
import com.sankuai.common.utils.Base64Util;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptor {
    public static String encrypt(String text) {
        if (text == null || text.length() <= 0) {
            return "";
        }
        try {
            return RsaCipherHelper.encrypt(text, "");
        } catch (Exception e) {
            // Every failure, from key parsing to the cipher, ends here and is reported only as
            // null, so callers must tell null apart from the empty result.
            return null;
        }
    }

    public static String encryptValue(String text) {
        if (text == null || text.length() <= 0) {
            return "";
        }
        try {
            return RsaCipherHelper.encrypt(text, "");
        } catch (Exception e) {
            return null;
        }
    }

    private static class RsaCipherHelper {
        private static RSAPublicKey parsePublicKey(String keyText) throws Exception {
            try {
                // The key text goes through Base64Util.decode and is then read as an X.509 public
                // key specification before the cast to RSAPublicKey.
                return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64Util.decode(keyText)));
            } catch (NoSuchAlgorithmException e) {
                throw new Exception("", e);
            } catch (InvalidKeySpecException e) {
                throw new Exception("", e);
            } catch (NullPointerException e) {
                throw new Exception("公钥数据为空", e);
            }
        }

        public static String encrypt(String text, String keyText) throws Exception {
            byte[] bytes = text.getBytes("UTF-8");
            RSAPublicKey publicKey = parsePublicKey(keyText);
            // The modulus length in bits fixes the chunk size; for example, a 1024-bit key gives
            // 128-byte RSA blocks.
            int bitLength = publicKey.getModulus().bitLength();
            Cipher instance = Cipher.getInstance("RSA/None/PKCS1Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE, and processBlocks receives the same 1 so that it
            // picks the padded block size.
            instance.init(1, publicKey);
            return Base64Util.encode(processBlocks(instance, 1, bytes, bitLength));
        }

        private static byte[] processBlocks(Cipher cipher, int mode, byte[] data, int keyBits) throws Exception {
            // in encrypt mode PKCS#1 padding takes 11 bytes of each block
            int blockSize = mode == 2 ? keyBits / 8 : (keyBits / 8) - 11;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int blockCount = 0;
            int offset = 0;
            // Each pass runs one doFinal. With a 1024-bit key and 300 input bytes the chunks are
            // 117, 117 and 66 bytes long, giving 384 output bytes.
            while (data.length > offset) {
                byte[] block;
                if (data.length - offset > blockSize) {
                    block = cipher.doFinal(data, offset, blockSize);
                } else {
                    block = cipher.doFinal(data, offset, data.length - offset);
                }
                int nextCount = blockCount + 1;
                outputStream.write(block, 0, block.length);
                // Recomputed from the count; this equals adding blockSize each time, because every
                // chunk except the last is exactly blockSize long.
                offset = nextCount * blockSize;
                blockCount = nextCount;
            }
            byte[] result = outputStream.toByteArray();
            IoUtils.close(outputStream);
            return result;
        }
    }
}
