/*
 * Holds tab settings loaded once, when the single instance is first created, from JSON in private
 * shared preferences under a key built from the device id. isSingleTab and getTabData answer from
 * that snapshot, and nothing here writes or reloads it.
 */
package com.zallerex.mobikeapp.car.data;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.zallerex.mobikeapp.car.api.response.CarpoolConfigBean;
import com.zallerex.mobikeapp.car.api.response.HomeTabBean;
import com.zallerex.utils.DeviceIdSource;

import timber.log.Timber;

@Deprecated
public class CarTabInfoCache {
	private static CarTabInfoCache instance;
	private Context context;
	private HomeTabBean tabInfo;

	/**
	 * Synchronized so concurrent first calls create one instance; a context that is not the
	 * Application is swapped for its application context so the singleton does not hold an
	 * activity. Later calls ignore the argument.
	 */
	public synchronized static CarTabInfoCache getInstance(Context context) {
		if (instance == null) {
			if (!(context instanceof Application)) {
				context = context.getApplicationContext();
			}
			instance = new CarTabInfoCache(context);
		}
		return instance;
	}

	/**
	 * 返回当前是不是只有 1 个 TAB
	 */
	public boolean isSingleTab() {
		// Missing data counts as one tab: no cached info, a null tab list, or zero or one tab all
		// give true.
		return tabInfo == null || tabInfo.getTabs() == null || tabInfo.getTabs().size() <= 1;
	}

	private CarTabInfoCache(Context context) {
		this.context = context;
		tabInfo = readTabInfoFromPrefs();
	}

	/**
	 * 从缓存中读取上次请求到的 TAB 信息
	 */
	private HomeTabBean readTabInfoFromPrefs() {
		// Without a device id there is no key to read, so the cache starts empty.
		String uuid = DeviceIdSource.getDeviceUnionId();
		if (uuid == null) {
			return null;
		}
		// The key is the prefix joined directly to the device id; a missing key yields an empty
		// string and so null below.
		String jsonString = context.getSharedPreferences("car_tab_info", Context.MODE_PRIVATE).getString("car_tab_info" + uuid, "");
		Timber.d("read json from SP: %s", jsonString);
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		return HomeTabBean.Companion.parse(jsonString);
	}

	public CarpoolConfigBean getTabData() {
		if (tabInfo == null) {
			return null;
		}
		return tabInfo.getCarpoolConfigBean();
	}
}
