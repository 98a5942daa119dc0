/*
 * Compresses a byte array with zlib deflate in one call, draining the deflater 1024 bytes at a
 * time into an in-memory stream.
 */
package com.meituan.android.common.utils.mtguard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

public class DeflateUtils {
    /**
     * Null input yields an empty array. If deflating throws, the input comes back unchanged, so
     * callers cannot assume the result is deflate data.
     */
    public static byte[] compress(byte[] data) {
        byte[] canceledData = new byte[0];
        if (data == null) {
            return canceledData;
        }
        Deflater deflater = new Deflater();
        deflater.reset();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        try {
            byte[] buffer = new byte[1024];
            while (!deflater.finished()) {
                int length = deflater.deflate(buffer);
                outputStream.write(buffer, 0, length);
            }
            canceledData = outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            // 压缩失败时返回原始数据
            canceledData = data;
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Frees the deflater's native memory. This is reached both on success and after a caught
        // failure.
        deflater.end();
        return canceledData;
    }
}
