/*
 * Copies an asset file, or a whole asset directory tree, out of the app's assets into a directory
 * on the device's file system. copyAssets first trims trailing separators from both paths. It then
 * asks AssetManager.list whether the asset path has children, and either recurses into each child
 * directory or streams each file through writeStream. writeStream writes only when the target file
 * is absent, so a file copied once is kept and later calls leave it untouched.
 */
package com.zallerex.mobikeapp.scanner.decode;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetCopier {

    // 实现assets中内容拷贝到内存中的方法
    // params:
    // context:上下文
    // initAssetsPath:assets中的文件或文件夹
    // rootPath:  省去assets 后面的根目录
    private static final String SEPARATOR = File.separator;

    /**
     * Example: initAssetsPath "qrdetectorfp16.mnn" and rootPath "files/mbarV4/" become
     * "qrdetectorfp16.mnn" and "files/mbarV4"; list() reports no children for a plain file, so its
     * bytes go to "files/mbarV4/qrdetectorfp16.mnn".
     */
    public static void copyAssets(Context context, String initAssetsPath, String rootPath) {
        // An empty root leaves nowhere to write, so nothing is copied.
        if (TextUtils.isEmpty(rootPath)) {
            return;
        }
        if (rootPath.endsWith(SEPARATOR)) {
            rootPath = rootPath.substring(0, rootPath.length() - 1);
        }

        // Empty or a lone separator means the assets root, which AssetManager.list addresses with
        // the empty string.
        if (TextUtils.isEmpty(initAssetsPath) || initAssetsPath.equals(SEPARATOR)) {
            initAssetsPath = "";
        } else if (initAssetsPath.endsWith(SEPARATOR)) {
            initAssetsPath = initAssetsPath.substring(0, initAssetsPath.length() - 1);
        }


        AssetManager assetManager = context.getAssets();
        try {
            File f = new File(rootPath);
            // Creates the output directory, with any missing parents, before anything is written
            // into it.
            if (!f.exists()) {
                f.mkdirs();
            }

            String fileNames[] = assetManager.list(initAssetsPath);// 获取initAssetsPath目录下所有文件及目录名
            // AssetManager.list returns an empty array for a plain file, so a non-empty result
            // marks a directory.
            if (fileNames.length > 0) {// 如果是目录
                for (String fileName : fileNames) {
                    String assetPath;
                    if (!TextUtils.isEmpty(initAssetsPath)) {// initAssetsPath 非空时拼接完整路径
                        assetPath = initAssetsPath + SEPARATOR + fileName;
                    } else {
                        assetPath = fileName;
                    }

                    String[] childFileNames = assetManager.list(assetPath);

                    // A child with entries of its own is copied recursively into a same-named
                    // subdirectory, e.g. "models/sub" goes to rootPath/sub.
                    if (!TextUtils.isEmpty(assetPath) && childFileNames.length > 0) {// 如果是目录
                        copyAssets(context, assetPath, rootPath + SEPARATOR + fileName);
                    } else {// 如果是文件
                        InputStream is = assetManager.open(assetPath);
                        writeStream(rootPath + SEPARATOR + fileName, is);
                    }
                }
            } else {// 如果是文件
                InputStream is = assetManager.open(initAssetsPath);
                String fileName;
                if (initAssetsPath.contains(SEPARATOR)) {
                    fileName = initAssetsPath.substring(initAssetsPath.lastIndexOf(SEPARATOR), initAssetsPath.length());
                } else {
                    fileName = initAssetsPath;
                }
                writeStream(rootPath + SEPARATOR + fileName, is);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the stream to path unless a file already exists there; an existing file is never
     * overwritten.
     */
    public static void writeStream(String path, InputStream is) {
        FileOutputStream os;
        File file = new File(path);
        try {
            if (!file.exists()) {
                os = new FileOutputStream(file);

                // The buffer is sized from what the stream reports as available, and chunks are
                // written until read returns -1 at end of stream.
                byte[] buffer = new byte[is.available()];
                int c;
                while ((c = is.read(buffer)) != -1) {
                    os.write(buffer, 0, c);
                }
                os.flush();
                os.close();
                is.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A read or write error deletes the partly written file, so the exists check won't
            // skip the next attempt; FileNotFoundException is caught first and deletes nothing.
            file.delete();
        }
    }
}
