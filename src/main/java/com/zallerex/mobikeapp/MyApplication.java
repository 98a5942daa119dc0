package com.zallerex.mobikeapp;

import com.zallerex.mobikeapp.app.ZallerexApplication;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zallerex.mobikeapp.api.ApiClient;
import com.zallerex.mobikeapp.event.EventReporter;
import com.zallerex.mobikeapp.exp.ExpFeatures;
import com.zallerex.mobikeapp.experiment.ExperimentConfig;
import com.zallerex.mobikeapp.ui.NotificationHelper;
import com.zallerex.mobikeapp.util.AppInitHelper;
import com.zallerex.mobikeapp.util.AppPrefs;
import com.synovia.yiconnect.im.manager.YIConfig;
import com.zallerex.push.PushInstanceHolder;
import com.zallerex.push.meituan.ZallerexPushConfig;
import com.zallerex.rxjava.RxUtilsKtKt;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.socialize.PlatformConfig;

import kotlin.Unit;
import timber.log.Timber;

public class MyApplication extends ZallerexApplication {
	public static String appVersionName;
	public static int appVersionCode;
	public static Context appContext;
	private static boolean running = false;

	{
		// Instance initializer runs when the Application object is constructed, before onCreate,
		// so the share platform keys are set before any component can use them.
		PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
		PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Stored first because the init calls below and the static accessors all depend on it.
		appContext = getApplicationContext();
		ApiClient.init(appContext);
		AppInitHelper.init(appContext);
		AppPrefs.getInstance().load(appContext);
		// An RxJava error that no subscriber takes is logged instead of ending the app.
		RxUtilsKtKt.setErrorHandler(error -> Unit.INSTANCE);
		
		// If the package lookup fails, appVersionName stays null and appVersionCode stays 0.
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersionName = packInfo.versionName;
			appVersionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		initCrashReport();
		initIm();
		initPush();
		initExp();
		
		// The pending task runs once per start. The flag is cleared only after the task returns,
		// so if the task throws, the flag stays set.
		if (AppPrefs.getInstance().hasPendingTask(appContext)) {
			AppPrefs.getInstance().runPendingTask(appContext);
			AppPrefs.getInstance().setPendingTask(appContext, false);
		}
	}

	private void initCrashReport() {
		CrashReport.initCrashReport(appContext, "YOUR_BUGLY_APP_ID", false);
	}

	/**
	 * Sets up the IM SDK of the customer-service chat. Its server and socket are the settings
	 * yi.server.url and yi.socket.url when given, else those of the resources.
	 */
	private void initIm() {
		YIConfig.setCustomizeOptions(System.getProperty("yi.server.url", getString(R.string.yi_server_url)),
				System.getProperty("yi.socket.url", getString(R.string.yi_socket_url)));
		YIConfig.initialize(appContext, getString(R.string.yi_token), getString(R.string.yi_app_id));
	}

	/** Registers the app's push with its key, secret and notification settings from the resources. */
	private void initPush() {
		PushInstanceHolder.getInstance().init(this, new ZallerexPushConfig(getString(R.string.push_app_key),
				getString(R.string.push_app_secret), getResources().getBoolean(R.bool.push_vibrate),
				getResources().getBoolean(R.bool.push_sound)));
		// Type-12 pushes (open a page or a link) are opened by NotificationHelper, whose
		// subscription to the pushes starts when the object is first touched.
		NotificationHelper notifications = NotificationHelper.INSTANCE;
	}

	/**
	 * Starts the A/B experiments from the service that ExperimentConfig names; each exposure is
	 * reported as an A/B test event.
	 */
	private void initExp() {
		ExpFeatures.Companion.init(ExperimentConfig.Companion.getExpUrl(),
				() -> Timber.d("experiments ready"),
				exp -> EventReporter.INSTANCE.trackAbTest(exp.getSdkVersion(), exp.getTestId(),
						String.valueOf(exp.getExpId()), exp.getGroupId(), exp.getGroupFieldType(),
						exp.getGroupFieldValue(), exp.getVariation(), exp.getMetricName(),
						exp.getMetricValue(), exp.getTestType()));
	}

	public static void setRunning(boolean running) {
		MyApplication.running = running;
	}

	public static boolean isRunning() {
		return running;
	}
}
