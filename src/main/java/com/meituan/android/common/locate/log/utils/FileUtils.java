/*
 * Byte-level helpers for log data: appending to and reading whole files, gzip-compressing text,
 * flipping the top bit of each UTF-8 byte, and rendering bytes as Base32 text. Failures are logged
 * through LogUtils and reported as a null result or ignored instead of thrown, so callers must
 * check what they get back.
 */
package com.meituan.android.common.locate.log.utils;

import android.text.TextUtils;

import com.meituan.android.common.locate.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

/**
 * 加解密
 */
public class FileUtils {

    /**
     * 向文件追加字节
     */
    public static final void appendBytes(File file, byte[] bytes, boolean ssync) {
        FileOutputStream fileOutputStream = null;
        try {
            // Append mode keeps the existing content and adds the new bytes at the end.
            fileOutputStream = new FileOutputStream(file, true);
            //noinspection TryFinallyCanBeTryWithResources
            fileOutputStream.write(bytes);
            // With ssync the bytes are forced to storage before returning; a failed sync is only
            // logged, and the written data stays in the file.
            if (ssync) {
                try {
                    fileOutputStream.getFD().sync();
                } catch (Throwable syncError) {
                    LogUtils.log(syncError);
                }
            }
        } catch (FileNotFoundException e) {
            LogUtils.log(FileUtils.class, e);
        } catch (IOException e) {
            LogUtils.log(FileUtils.class, e);
        } finally {
            // The stream is closed on every path, including after a failed write.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    LogUtils.log(e);
                }
            }
        }
    }

    /**
     * 读取文件
     */
    public static final byte[] readBytes(File file) {
        byte[] bytes = null;
        FileInputStream fileInputStream = null;

        try {
            fileInputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            // A missing file returns null without logging, unlike the read errors below.
            return null;
        }

        try {
            // An empty file gives a zero-length array, not null.
            bytes = new byte[fileInputStream.available()];
            //noinspection ResultOfMethodCallIgnored
            fileInputStream.read(bytes);
            fileInputStream.close();
        } catch (IOException e) {
            LogUtils.log(FileUtils.class, e);
            return null;
        }
        return bytes;
    }

    /**
     * 实现对字符串的压缩
     */
    public static byte[] gzipCompress(String string) {
        // Null or empty input returns null rather than an empty gzip stream.
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        byte[] compressed = null;
        try {
            // 创建一个新的 byte 数组输出流
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(bos);
            // getBytes() without an argument encodes with the platform default charset.
            gos.write(string.getBytes());
            // Closing the gzip stream writes its trailer, so the byte array must be taken after
            // close, or the output would be incomplete.
            gos.close();
            compressed = bos.toByteArray();
            bos.flush();
            bos.close();
        } catch (UnsupportedEncodingException e) {
            LogUtils.log(e);
        } catch (IOException e) {
            LogUtils.log(FileUtils.class, e);
        }
        return compressed;
    }

    public static byte[] encryptString(String string) {
        // Null or empty input returns null.
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        try {
            byte[] buffer = string.getBytes("UTF-8");
            for (int i = 0; i < buffer.length; i++) {
                // ~b ^ 0x7F flips only the highest bit
                buffer[i] = (byte) ~(buffer[i]);
                buffer[i] ^= (byte) 0x7F;
            }
            return buffer;
        } catch (UnsupportedEncodingException e) {
            LogUtils.d("encryptStr exception: " + e.getMessage());
        }
        return null;
    }

    /**
     * 将字节转为可读字符串
     */
    public static String base32Encode(byte[] data) {
        // index is the bit offset, 0 to 7, inside data[i] where the next 5-bit digit starts, and i
        // moves on only when a digit uses up the rest of a byte.
        int i = 0, index = 0, digit = 0;
        int currByte, nextByte;
        // The capacity allows about 8/5 characters per input byte; the output carries no "="
        // padding.
        StringBuffer base32 = new StringBuffer((data.length + 7) * 8 / 5);

        while (i < data.length) {
            currByte = (data[i] >= 0) ? data[i] : (data[i] + 256); // unsign

            /* Is the current digit going to span a byte boundary? */
            if (index > 3) {
                if ((i + 1) < data.length) {
                    nextByte = (data[i + 1] >= 0) ? data[i + 1] : (data[i + 1] + 256);
                } else {
                    nextByte = 0;
                }

                digit = currByte & (0xFF >> index);
                index = (index + 5) % 8;
                digit <<= index;
                digit |= nextByte >> (8 - index);
                i++;
            } else {
                digit = (currByte >> (8 - (index + 5))) & 0x1F;
                index = (index + 5) % 8;
                if (index == 0)
                    i++;
            }
            // Worked example for the single byte 0xFF: the first digit is (255 >> 3) & 31 = 31,
            // giving '7' and index 5; then 255 & 7 = 7, shifted left by 2, is 28, and the missing
            // next byte adds 0, giving '4', so the result is "74".
            base32.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".charAt(digit));
        }
        return base32.toString();
    }

}
