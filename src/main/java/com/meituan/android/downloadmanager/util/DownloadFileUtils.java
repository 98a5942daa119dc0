/*
 * Static helpers for the downloader's files. They locate a download directory under app-specific
 * external storage and name each download and its state file by the MD5 of its URL plus the URL's
 * extension. They also read a file's first line and replace a file's text through a temporary
 * file. Most failures are swallowed and reported as an empty string or null. md5 and the temp-file
 * creation in writeFileAtomically can throw.
 */
package com.meituan.android.downloadmanager.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.List;

public class DownloadFileUtils {

    public static <T> boolean isListEmpty(List<T> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isExternalStorageMounted() {
        boolean mounted;
        try {
            mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            mounted = false;
        }

        return mounted;
    }

    /**
     * Returns the absolute path of a download subdirectory of the app's external files directory,
     * creating it if needed. It returns an empty string when the context is null, storage is
     * unmounted or that directory is unavailable.
     */
    public static String getDownloadDir(Context context) {
        if (context != null && isExternalStorageMounted()) {
            File downloadFile = context.getExternalFilesDir(null);
            if (downloadFile != null) {
                File transFile = new File(downloadFile, "download");
                transFile.mkdirs();
                return transFile.getAbsolutePath();
            }
        }

        return "";
    }

    public static String getDownloadFilePath(Context context, String url) {
        String parentDir = getDownloadDir(context);
        return !TextUtils.isEmpty(parentDir) ? parentDir + File.separator + md5(url) + getFileExtension(url) : parentDir;
    }

    public static String getDownloadStatePath(Context context, String url) {
        String parentDir = getDownloadDir(context);
        // Uses the same MD5 stem as the download file, so both files for one URL sit side by side.
        return !TextUtils.isEmpty(parentDir) ? parentDir + File.separator + md5(url) + ".state" : parentDir;
    }

    /**
     * Unlike getDownloadFilePath, returns null when the parent is empty, cannot be created or
     * exists but is not a directory.
     */
    public static String buildFilePath(String parentDir, String url) {
        if (TextUtils.isEmpty(parentDir)) {
            return null;
        } else {
            File parent = new File(parentDir);
            if (!parent.exists()) {
                if (!parent.mkdirs()) {
                    parentDir = null;
                }
            } else if (!parent.isDirectory()) {
                parentDir = null;
            }

            return !TextUtils.isEmpty(parentDir) ? new File(parentDir) + File.separator + md5(url) + getFileExtension(url) : null;
        }
    }

    /**
     * Returns null when the file is null, missing, empty or unreadable. Read errors are swallowed.
     */
    public static String readFirstLine(File file) {
        if (file != null && file.exists()) {
            BufferedReader reader = null;
            String result = null;

            try {
                reader = new BufferedReader(new FileReader(file));
                result = reader.readLine();
            } catch (Exception e) {
            } finally {
                if (reader != null) {
                    closeQuietly(reader);
                }

            }

            return result;
        } else {
            return null;
        }
    }

    /**
     * Writes the text to a sibling .temp file, then deletes the target and renames the temp over
     * it. The target therefore changes only after the write has finished. Empty or null data
     * writes nothing, so an empty temp file replaces the target.
     */
    public static void writeFileAtomically(File file, String data) throws IOException {
        if (file != null) {
            File temp = new File(file.getAbsolutePath() + ".temp");
            if (temp.exists()) {
                temp.delete();
            }

            temp.createNewFile();
            writeText(temp, data);
            file.delete();
            temp.renameTo(file);
        }
    }

    private static void writeText(File file, String data) {
        if (file != null && file.exists() && !TextUtils.isEmpty(data)) {
            FileWriter fileWriter = null;
            BufferedWriter bufferedWriter = null;

            try {
                fileWriter = new FileWriter(file);
                bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(data);
                bufferedWriter.flush();
                fileWriter.flush();
            } catch (Exception e) {
            } finally {
                closeQuietly(bufferedWriter);
                closeQuietly(fileWriter);
            }

        }
    }

    public static String getFileExtension(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        } else {
            int lastQuestion = url.indexOf(63);
            // Only the part before the first '?' is searched, so dots or slashes in the query
            // string are ignored.
            String path = lastQuestion == -1 ? url : url.substring(0, lastQuestion);
            int lastFlag = path.lastIndexOf(47);
            int lastDot = path.lastIndexOf(46);
            return lastFlag != -1 && lastDot != -1 && lastDot > lastFlag ? path.substring(lastDot, path.length()) : "";
        }
    }

    /**
     * Hex-encodes the MD5 of the URL's UTF-8 bytes as 32 lowercase characters. Integer.toHexString
     * sign-extends negative bytes, so only the last two digits are kept: -1 gives ffffffff, which
     * is kept as ff. A single digit is zero-padded: 10 gives a, which is written as 0a. A null url
     * surfaces as a RuntimeException.
     */
    public static String md5(String url) {
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(url.getBytes("UTF-8"));
            byte[] res = messagedigest.digest();
            StringBuilder buffer = new StringBuilder();
            byte[] bytes = res;
            int length = res.length;

            for(int i = 0; i < length; ++i) {
                byte b = bytes[i];
                String hex = Integer.toHexString(b);
                if (hex.length() == 1) {
                    buffer.append('0');
                    buffer.append(hex.charAt(hex.length() - 1));
                } else {
                    buffer.append(hex.substring(hex.length() - 2));
                }
            }

            return buffer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }

    }
}
