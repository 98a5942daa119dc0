/*
 * Writes logs with status 2 to a per-day file under the app cache directory and hands every other
 * log to a LogFileWriter, the next processor in the chain. Before writing, the log text is
 * DES-encrypted with a key that is decrypted once from values read by PublicKeyLoader and
 * DesKeyLoader, then kept in static fields for all instances. Each serialized log is deflated,
 * Base64-encoded and appended as one or more writeUTF records. When the day's file grows past 8
 * MiB, its oldest records are dropped by copying the rest into a backup file and renaming that
 * over the original.
 */
package com.meituan.android.common.kitefly;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;

import com.meituan.android.common.kitefly.utils.DeviceInfo2;
import com.meituan.android.common.kitefly.utils.DesCrypto;
import com.meituan.android.common.kitefly.utils.FileCache;
import com.meituan.android.common.kitefly.utils.KiteLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.Deflater;

class FileLogProcessor extends LogProcessor {

    /**
     * Shared by every instance and created by the first construction, so all processors resolve
     * their files in the same kitefly_pickup directory.
     */
    private static FileCache limitFileCache;
    /**
     * Fixed when the instance is built: the name uses the day of construction, so an instance kept
     * past midnight keeps appending to the previous day's file.
     */
    private final File cacheFile; //当天的日志缓存文件
    /**
     * Plain-text DES key, filled on the first file write and reused by all later writes; the two
     * byte arrays below cache its inputs, so a failed decryption does not reload them.
     */
    private static String desKey = null;
    private static byte[] desKeySalt = null;
    private static byte[] desKeyEncoded = null;

    FileLogProcessor(Context context, LogCacher sender, LogUploader inputParser) {
        super(context, sender, inputParser);

        // Logs that are not status 2 go through super.processLog, which forwards them to this
        // writer.
        nextProcessor = new LogFileWriter(context, sender, inputParser);
        initFileCache();
        String nowDate = new SimpleDateFormat("yyyy_MM_dd", Locale.CHINA).format(new Date());
        KiteLog.info("FLY_DEBUG","current time "+nowDate);
        // The name is the construction day formatted as yyyy_MM_dd followed by v2.txt, inside the
        // shared cache directory.
        cacheFile = limitFileCache.getFile(nowDate + "v2.txt");
        KiteLog.info("FLY_DEBUG","init file::"+cacheFile.length());
        // The cache registers the file only when the day's file is new; the file itself is created
        // lazily by writeLogToFile.
        if (!cacheFile.exists()) {
            limitFileCache.addFile(nowDate,cacheFile);
        }

    }

    private void initFileCache() {
        try {
            // Only the first instance builds the cache; if construction throws, limitFileCache
            // stays null and the next construction tries again.
            if(limitFileCache==null){
                File filePath = new File(context.getCacheDir() + "/kitefly_pickup");
                limitFileCache = new FileCache(filePath);
                KiteLog.debug("FLY_DEBUG", "limitFileCaches is null, file exist::" + filePath.exists());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    boolean processLog(Log log) {
        // Status 2 marks a log for file storage; any other status follows the base chain and ends
        // in LogFileWriter.
        if (log.status == 2) {
            return writeLogToFile(log);//非实时情况下就写入文件；
        } else {
            return super.processLog(log);
        }
    }


    private boolean writeLogToFile(Log log) {
        DataOutputStream dos = null;
        boolean ret = true;
        try {
            // Key setup is retried on each write until a decryption succeeds; any failure jumps to
            // the catch below, which reports the error and returns false without writing.
            if (TextUtils.isEmpty(desKey)) {//desKey没有初始化过的话，进行初始化，之后可以直接引用
                if (desKeyEncoded == null) {
                    desKeyEncoded = PublicKeyLoader.loadPublicKey(context).getEncoded();//读取公钥
                }
                if (desKeySalt == null) {
                    desKeySalt = DesKeyLoader.readDesKey(context);//读取加密的DesKey
                }
                byte[] decryptedDesKey = RsaDecryptor.decryptWithPublicKey(desKeySalt, desKeyEncoded);//解码desKey
                desKey = new String(decryptedDesKey, "UTF-8");
            }
            // 判断 data 分区的剩余空间
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            // The long cast keeps the product from overflowing int: 1,000,000 free blocks of 4096
            // bytes is about 4.1 GB.
            long availableSize = statFs.getAvailableBlocks() * (long) statFs.getBlockSize();
            // 如果可用空间不大于8M，不写入文件
            if (availableSize <= 8388608L) {
                return false;
            }
            // The directory may have been removed since construction, so it and the file are
            // recreated here.
            if (!cacheFile.exists()) {
                File cacheParentFile = new File(context.getCacheDir() + "/kitefly_pickup");
                cacheParentFile.mkdirs();
                cacheFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(cacheFile, true);
            dos = new DataOutputStream(fos);
            String ostr = log.log;
            ostr = DesCrypto.encryptDes(ostr, desKey);//对存储的log信息进行加密
            // The caller's Log object is changed in place: its text stays encrypted after this
            // method returns.
            log.log = ostr;
            String logjson = LogGrouper.serialize(context, log);
            byte[] m = logjson.getBytes("UTF-8");
            int inputLength = m.length;
            // writeUTF accepts at most 65535 encoded bytes per string, so payloads of 49000 bytes
            // or more are cut into pieces, each deflated and Base64-encoded on its own after a
            // split header. Example: 100000 bytes gives rowcount 2, then chunks of 49000, 49000
            // and 2000 bytes.
            if (inputLength >= 49000) {
                // The header count is one less than the number of chunk records that follow,
                // because the loop runs from 0 through rowcount inclusive.
                int rowcount = inputLength / 49000;
                dos.writeUTF("split:" + rowcount);
                for (int i = 0; i <= rowcount; ++i) {
                    if (i == rowcount) {
                        byte[] t = new byte[inputLength - rowcount * 49000];
                        System.arraycopy(m, i * 49000, t, 0, t.length);
                        dos.writeUTF(Base64.encodeToString(DeviceInfo2.deflate(t, Deflater.BEST_COMPRESSION), Base64.DEFAULT));
                        dos.flush();
                    } else {
                        byte[] t = new byte[49000];
                        System.arraycopy(m, i * 49000, t, 0, 49000);
                        dos.writeUTF(Base64.encodeToString(DeviceInfo2.deflate(t, Deflater.BEST_COMPRESSION), Base64.DEFAULT));
                        dos.flush();
                    }
                }
            } else {
                // Payloads under 49000 bytes become a single record with no split header.
                dos.writeUTF(Base64.encodeToString(DeviceInfo2.deflate(m, Deflater.BEST_COMPRESSION), Base64.DEFAULT));
                dos.flush();
            }

        } catch (Throwable e) {
            reportError(e);
            ret = false;
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        // Trimming runs after the stream is closed, even when this write failed; only the early
        // low-space return skips it.
        if (cacheFile != null && cacheFile.exists()) {
            if (cacheFile.length() > 8388608L) {//超过8M时裁剪文件
                trimFileToSize(cacheFile);
            }
        }
        return ret;
    }

    /**
     * Discards the first 31 records (throwCount runs from 0 through 30) and copies the rest into a
     * .backup file, which then replaces the original. A split header counts as one record, so a
     * cut can separate it from its chunks. If reading fails midway, the backup holds only what was
     * copied so far and still replaces the cache file.
     */
    private void trimFileToSize(File cacheFile) {
        KiteLog.debug("FLY_DEBUG", "trimToSize::" + cacheFile.length());
        File backupFile = new File(cacheFile.getAbsolutePath() + ".backup");

        DataInputStream dis = null;
        DataOutputStream dos = null;
        try {
            if (backupFile.exists()) {//如果备份文件已存在
                backupFile.delete();//删除上次修剪日志时生成的.backup文件
            }
            backupFile.createNewFile();//创建新的.backup文件

            dis = new DataInputStream(new FileInputStream(cacheFile));
            dos = new DataOutputStream(new FileOutputStream(backupFile, true));
            KiteLog.debug("FLY_DEBUG", "trimToSize available::" + dis.available());

            int throwCount = 0;//丢弃的条数
            int maxThrow = 30;
            // On a file stream, available() reports the remaining bytes, so the loop ends at the
            // end of the file.
            while (dis.available() > 0) {
                if (throwCount <= maxThrow) {
                    dis.readUTF(); //丢弃文件开头的记录
                    throwCount++;
                    continue;
                }
                String commandLog = dis.readUTF();
                if (commandLog != null) {
                    dos.writeUTF(commandLog);
                    dos.flush();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (dos != null) {
                try {
                    dos.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // The trimmed copy takes the cache file's name, so the next write appends to the
            // shortened file.
            backupFile.renameTo(cacheFile);
        } catch (Throwable ignore) {
        }
    }
}
