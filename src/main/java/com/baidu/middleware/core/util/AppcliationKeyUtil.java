/*
 * Reads two web API key strings for the map services from the current package's manifest
 * meta-data. getInstance copies the context from MidInitializer into a static field on every call
 * and then returns the single holder instance. Both getters read that field, so getInstance must
 * run before either getter. A getter keeps "" only when the package lookup throws; otherwise it
 * returns whatever the meta-data lookup returns for its key.
 */
package com.baidu.middleware.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.middleware.MidInitializer;

/**
 * 获取应用中的Application key
 */
public class AppcliationKeyUtil {

	private static final String WEB_AK = "com.google.web.API_KEY";

	private static final String WEB_AK_BD = "com.baidu.web.API_KEY";

	/**
	 * Static context shared by both getters; only getInstance assigns it.
	 */
	private static Context mContext;

	/**
	 * Holder idiom: the instance is created when HOLDER is first touched, and JVM class
	 * initialisation runs that only once.
	 */
	static class HOLDER {
		private static AppcliationKeyUtil instance = new AppcliationKeyUtil();
	}

	/**
	 * @return 取得AppcliationKeyUtil唯一实例
	 */
	public static AppcliationKeyUtil getInstance() {
		mContext = MidInitializer.getContext();
		return HOLDER.instance;
	}

	/**
	 * 获取谷歌地图web AK
	 * 
	 * @return 谷歌地图AK
	 */
	public String getGoogleWebAK() {
		String apiKey = "";
		String packageName = mContext.getPackageName();
		try {
			ApplicationInfo appInfo = mContext.getPackageManager()
					.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

			// Yields null rather than "" when the manifest has no entry under this key.
			apiKey = appInfo.metaData.getString(WEB_AK);
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		return apiKey;
	}

	/**
	 * 获取百度地图web AK
	 * 
	 * @return 百度地图AK
	 */
	public String getBaiduWebAK() {
		String apiKey = "";
		String packageName = mContext.getPackageName();
		try {
			ApplicationInfo appInfo = mContext.getPackageManager()
					.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

			apiKey = appInfo.metaData.getString(WEB_AK_BD);
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		return apiKey;
	}
}
