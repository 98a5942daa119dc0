/*
 * Computes a file's MD5 as 32 lowercase hex characters and compares it with an expected value. Any
 * failure, whether a missing algorithm, a missing file or a read error, yields null from
 * computeMd5, and verify turns that into false.
 */
package com.meituan.android.common.locate.megrez;

import android.text.TextUtils;

import com.meituan.android.common.locate.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static boolean verify(String md5, File file) {
        if (TextUtils.isEmpty(md5) || file == null) {
            return false;
        }
        String fileMd5 = computeMd5(file);
        if (fileMd5 == null) {
            return false;
        }
        // The comparison ignores case, so an uppercase expected hash still matches.
        return fileMd5.equalsIgnoreCase(md5);
    }

    public static String computeMd5(File file) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LogUtils.log(e);
        } catch (Throwable t) {
            LogUtils.log(t);
        }
        if (digest == null) {
            return null;
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            LogUtils.log(e);
        } catch (Throwable t) {
            LogUtils.log(t);
        }
        if (inputStream == null) {
            return null;
        }
        byte[] buffer = new byte[8192];
        int len;
        try {
            // The file is read in 8 KB chunks, so a large file is hashed without being loaded
            // whole; the loop ends when read returns -1 at end of file.
            while ((len = inputStream.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }

            byte[] mdbytes = digest.digest();
            // BigInteger drops leading zeros, so the hex is left-padded with '0' to 32 characters;
            // a digest starting 0a would otherwise come out as 31 characters.
            return String.format("%32s", new BigInteger(1, mdbytes).toString(16)).replace(' ', '0');
        } catch (Throwable t) {
        } finally {
            try {
                // Closes the stream on both success and failure; this point is reached only with a
                // non-null stream.
                inputStream.close();
            } catch (IOException ignored) {
                LogUtils.log(ignored);
            }
        }
        return null;
    }

}
