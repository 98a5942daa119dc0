/*
 * Helpers over the file system: a size sum over a file or directory tree, a whole-file text read
 * and a readability check. Each turns a failure into a plain value (zero, a fallback text, false)
 * instead of throwing.
 */
package com.meituan.android.common.dfingerprint.collection.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 文件大小与系统文件读取。
 */
public class FileSizeCalculator {

    /** The size of a file, or of a directory's files (its subdirectories too when recursive). */
    public static long getFileSize(File file, boolean recursive) {
        // A null or missing path counts as zero bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null for an unreadable directory, which then adds nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile()) {
                    size += child.length();
                } else if (recursive) {
                    size += getFileSize(child, true);
                }
            }
        }
        return size;
    }

    /** The file's text, lines joined by '\n' and trimmed; "unknown" when it can't be read. */
    public static String readFile(String path) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The separator goes before every line but the first, so no trailing newline is
                // added.
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(line);
            }
        } catch (IOException | SecurityException e) {
            return StringUtils.valueOrUnknown(null);
        }
        return StringUtils.valueOrUnknown(text.toString().trim());
    }

    public static Boolean isReadable(String path) {
        try {
            return new File(path).canRead();
        } catch (SecurityException e) {
            // A SecurityException reads as not readable.
            return false;
        }
    }
}
