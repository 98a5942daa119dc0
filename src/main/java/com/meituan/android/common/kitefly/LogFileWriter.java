/*
 * Appends each log to a file in the cache directory as encrypted, compressed records, and trims
 * that file once it grows too large. processLog passes the log to writeLog, which loads a DES key
 * on first use, skips the write when free storage is low, encrypts the log text and groups it
 * through LogGrouper. It then writes deflated Base64 strings with writeUTF. Once the file passes
 * 8388608 bytes (8 MiB), trimToSize rewrites it without its oldest records.
 */
package com.meituan.android.common.kitefly;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;

import com.meituan.android.common.kitefly.utils.DeviceInfo2;
import com.meituan.android.common.kitefly.utils.DesCrypto;
import com.meituan.android.common.kitefly.utils.KiteLog;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

class LogFileWriter extends LogProcessor {
	private File logFile;
	/**
	 * These key fields are static, so once loaded they are reused by every instance for the rest
	 * of the process.
	 */
	private static byte[] iv;
	private static String desKey;
	private static byte[] encodedKey;

	LogFileWriter(Context context, LogCacher cacher, LogUploader uploader) {
		super(context, cacher, uploader);
	}

	@Override
	boolean processLog(Log log) {
		return writeLog(log);
	}

	private void ensureLogFile() throws Throwable {
		if (logFile == null) {
			logFile = new File(context.getCacheDir() + "/kitefly_holmes", "log.txt");
		}
		if (!logFile.exists()) {
			// The kitefly_holmes directory is created first because createNewFile fails when the
			// parent directory is missing.
			new File(context.getCacheDir() + "/kitefly_holmes").mkdirs();
			logFile.createNewFile();
		}
	}

	private boolean isStorageLow() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long available = availableBlocks * blockSize;
		// Free space on the data partition is computed as blocks times block size; 8 MiB or less
		// counts as low.
		if (available > 1024 * 1024 * 8) {
			return false;
		} else {
			return true;
		}
	}

	private void initDesKey() throws Throwable {
		// After desKey is set to a non-empty value it is never reloaded, and each input is fetched
		// only while it is still null.
		if (TextUtils.isEmpty(desKey)) {
			if (encodedKey == null) {
				encodedKey = PublicKeyLoader.loadPublicKey(context).getEncoded();
			}
			if (iv == null) {
				iv = DesKeyLoader.readDesKey(context);
			}
			// The DES key is the bytes from DesKeyLoader, decrypted with the encoded public key
			// and read as UTF-8 text.
			desKey = new String(RsaDecryptor.decryptWithPublicKey(iv, encodedKey), "UTF-8");
			KiteLog.debug("FLY_DEBUG", "DES_KEY::loaded");
		}
	}

	private boolean writeLog(Log log) {
		boolean writeResult = true;
		BufferedOutputStream bos = null;
		try {
			initDesKey();
			// The key is loaded before the storage check, so a key failure is reported even when
			// storage is low; low storage returns false without calling reportError.
			if (isStorageLow()) {
				return false;
			}
			ensureLogFile();
			FileOutputStream fos = new FileOutputStream(logFile, true);
			DataOutputStream dataOutputStream = new DataOutputStream(fos);
			bos = new BufferedOutputStream(dataOutputStream);
			// This overwrites the field on the caller's Log object with the encrypted text before
			// grouping.
			log.log = DesCrypto.encryptDes(log.log, desKey);
			String grouped = LogGrouper.group(context, log);
			byte[] out = grouped.getBytes("UTF-8");
			int len = out.length;
			// large entries are written as a "split:N" header followed by N + 1 chunks
			if (len >= 49000) {
				// For example, len 120000 gives split 2: the header "split:2", then chunks of
				// 49000, 49000 and 22000 bytes.
				int split = len / 49000;
				dataOutputStream.writeUTF("split:" + (split));
				for (int i = 0; i <= split; ++i) {
					if (i == split) {
						byte[] last = new byte[len - 49000 * i];
						System.arraycopy(out, 49000 * i, last, 0,
								len - 49000 * i);
						// The final chunk takes whatever remains after the full 49000-byte chunks.
						String line = Base64.encodeToString(DeviceInfo2.deflate(last, 9), Base64.DEFAULT);
						dataOutputStream.writeUTF(line);
						dataOutputStream.flush();
					} else {
						byte[] b = new byte[49000];
						System.arraycopy(out, 49000 * i, b, 0, b.length);
						String line = Base64.encodeToString(DeviceInfo2.deflate(b, 9), Base64.DEFAULT);
						dataOutputStream.writeUTF(line);
						dataOutputStream.flush();
					}
				}
			} else {
				String line = Base64.encodeToString(DeviceInfo2.deflate(out, 9), Base64.DEFAULT);
				dataOutputStream.writeUTF(line);
				dataOutputStream.flush();
			}
		} catch (Throwable throwable) {
			reportError(throwable);
			writeResult = false;
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
			}
		}
		// Trimming runs after the streams are closed and whether or not the write succeeded.
		if (logFile != null && logFile.exists() && logFile.length() > 8388608L) {
			trimToSize(logFile);
		}
		return writeResult;
	}

	// drops the oldest 31 entries by copying the rest into a backup file that replaces the log
	private void trimToSize(File logFile) {
		KiteLog.debug("FLY_DEBUG", "trimToSize::" + logFile.length());

		File reserveLogFile = new File(logFile.getAbsolutePath() + ".backup");

		DataInputStream dataInputStream = null;
		DataOutputStream dataOutputStream = null;
		try {

			// Deleting any old backup first means the append-mode stream below starts on an empty
			// file.
			if (reserveLogFile.exists()) {
				reserveLogFile.delete();
			}
			reserveLogFile.createNewFile();

			dataInputStream = new DataInputStream(new FileInputStream(logFile));
			dataOutputStream = new DataOutputStream(new FileOutputStream(reserveLogFile, true));
			KiteLog.debug("FLY_DEBUG", "trimToSize available::" + dataInputStream.available());
			int i = 0;
			String line;
			while (dataInputStream.available() > 0) {
				// The counter lets records 0 through 30 be read and discarded; every record after
				// them is copied.
				if (i <= 30) {
					line = dataInputStream.readUTF();
					i++;
				} else {
					line = dataInputStream.readUTF();
					if (line != null) {
						dataOutputStream.writeUTF(line);
						dataOutputStream.flush();
					}
				}
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		} finally {
			if (dataInputStream != null) {
				try {
					dataInputStream.close();
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
			}
			if (dataOutputStream != null) {
				try {
					dataOutputStream.close();
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
			}

		}
		try {
			// The boolean result of renameTo is ignored, so if the rename fails the oversized log
			// and the backup both remain.
			reserveLogFile.renameTo(logFile);
		} catch (Throwable throwable) {
		}
	}
}
