/*
 * Static helpers for the network log: they round byte counts to kilobytes, turn the app's version
 * name into an integer, find the start of the current day by the server clock, copy a string map
 * into JSON, and delete files or whole folder trees. The version name is read once from the
 * package manager and cached for later calls. deleteFile and deleteDirectory call each other to
 * walk nested folders.
 */
package com.dianping.networklog;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUtils {
	/**
	 * A shared formatter with no time part. SimpleDateFormat is not thread-safe, so
	 * getTodayStartMillis, its only user in this class, is synchronized.
	 */
	private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Divides by 1024 and rounds half up to two places. For example, 1536 bytes gives 1.5 and 1000
	 * bytes gives 0.98.
	 */
	public static double toKilobytes(long length) {
        return new BigDecimal(length / 1024.0).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

	/**
	 * Keeps the first run of digits and dots in the version name and drops the dots, so "10.2.1"
	 * gives 1021 and "1.2-beta" gives 12. Returns 0 when no digit is found or parsing fails, such
	 * as for a run too long for an int.
	 */
	public static int getVersionCode(Context context) {
        int result = 0;
        try {
            String versionName = getAppVersionName(context);
            Pattern pattern = Pattern.compile("(\\d+\\.?)+");
            Matcher matcher = pattern.matcher(versionName);
            if (matcher.find()) {
                versionName = matcher.group().replace(".", "");
                result = Integer.parseInt(versionName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String cachedVersionName;
    /**
     * Asks the package manager only while the cache is empty. A failed lookup leaves the cache as
     * "", so the next call tries again, and callers get "" rather than null.
     */
    private synchronized static String getAppVersionName(Context context) {
		if (TextUtils.isEmpty(cachedVersionName)) {
            try {
                cachedVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cachedVersionName == null) {
            cachedVersionName = "";
        }
        return cachedVersionName;
	}
	
	/**
	 * Formats the server time as a bare date and parses it back, which yields midnight at the
	 * start of that day in the device's default time zone. Returns 0 if parsing fails.
	 */
	public static synchronized long getTodayStartMillis(){
		long currentTimeMillis = getServerTime();
		long todayStartTime = 0;
		try {
			String format = DATE_FORMAT.format(new Date(currentTimeMillis));
			todayStartTime = DATE_FORMAT.parse(format).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return todayStartTime;
	}
	
	/**
	 * Returns null, not an empty object, for a null or empty map. Entries with an empty name or
	 * value are skipped, so the result can still be empty. A failed put is printed and only skips
	 * that entry.
	 */
	public static  JSONObject toJsonObject(Map<String, String> headerMap) {
        if (headerMap == null || headerMap.isEmpty()) {
            return null;
        }
        JSONObject headerObj = new JSONObject();
        Set<Entry<String, String>> es = headerMap.entrySet();
        for (Entry<String, String> entry : es) {
            String name = entry.getKey();
            String value = entry.getValue();
            try {
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                    headerObj.put(name, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return headerObj;
    }
	
	 /**
	  * Empties a folder through deleteDirectory and then removes the path itself. For a plain
	  * file, deleteDirectory returns false without touching anything, and only the final delete
	  * acts. Errors are printed, not thrown.
	  */
	 static void deleteFile(String path) {
		 try {
			 if (TextUtils.isEmpty(path)) {
				 return;
			 }
			 deleteDirectory(path);
			 new File(path).delete();
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	 }
	 
	 /**
	  * Deletes what a folder holds, recursing into subfolders through deleteFile, but leaves the
	  * folder itself. Returns false when the path is missing, is not a folder or cannot be listed.
	  */
	 static boolean deleteDirectory(String dirPath) {
		 File dirFile = new File(dirPath);
		 if (!dirFile.exists()) {
			 return false;
		 }
		 if (!dirFile.isDirectory()) {
			 return false;
		 }

		 File[] files = dirFile.listFiles();
		 if (files == null) {
			 return false;
		 }
		 for (int i = 0; i < files.length; i++) {
			 File file = files[i];
			 if (file.isFile()) {
			 	file.delete();
			 }
			 if (file.isDirectory()) {
			 	deleteFile(file.getAbsolutePath());
			 }
		 }
		 return true;
	 }
	 
	 /**
	  * Time from ServerClock, used by getTodayStartMillis. getSystemTime gives the device's own
	  * clock instead.
	  */
	 static long getServerTime() {
		 return com.meituan.android.time.ServerClock.currentTimeMillis();
	 }

	 static long getSystemTime() {
		 return System.currentTimeMillis();
	 }
}
