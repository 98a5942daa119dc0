/*
 * Front for the network helpers: one instance, reached through NetworkHelper.getInstance, picks a
 * delegate helper on its first initialize and forwards requests to it. Each public request method
 * wraps its arguments in a small Runnable task and posts it to the shared TaskExecutor. When run,
 * the task calls the matching do method, which forwards to the delegate. Tasks posted before
 * initialize sets the executor are dropped, and the do methods do nothing while delegate is null.
 */
package com.meituan.android.yoda.network;

import android.content.Context;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.interfaces.ResultCallback;
import com.meituan.android.yoda.network.retrofit.RetrofitNetworkHelper;
import com.meituan.android.yoda.network.shark.SharkNetworkHelper;
import com.meituan.android.yoda.plugins.PluginManager;
import com.meituan.android.yoda.util.TaskExecutor;
import com.meituan.android.yoda.util.YodaLogger;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DefaultNetworkHelper extends NetworkHelper {

	private static final String TAG = "c";
	/**
	 * Static, but set only inside initialize; until then it is null and post drops tasks.
	 */
	private static TaskExecutor executor;

	private NetworkHelper delegate;
	/**
	 * Lets the delegate choice and the registration run only once, even if initialize is called
	 * again.
	 */
	private AtomicBoolean initialized = new AtomicBoolean(false);

	@Override
	public NetworkHelper init(Context context) {
		return initialize(context);
	}

	static DefaultNetworkHelper getInstance2() {
		return DefaultNetworkHelper.SingletonHolder.INSTANCE;
	}

	public synchronized DefaultNetworkHelper initialize(Context context) {
		// Later calls skip the setup and only log, so the first delegate and executor stay for the
		// life of the instance.
		if (initialized.compareAndSet(false, true)) {
			// Shark only when the flag is cleared and NVNetwork's check passes, Retrofit otherwise
			if (!enabled.get() && com.dianping.nvnetwork.e.s()) {
				delegate = SharkNetworkHelper.getInstance().initialize(context.getApplicationContext());
			} else {
				delegate = RetrofitNetworkHelper.getInstance().initialize(context.getApplicationContext());
			}
			// The registered callback calls close on this helper whenever the plugin manager fires
			// its event.
			PluginManager.getInstance().registerEventCallback(NetworkEventCallback.create(this));
			// post and initialize share this object's lock, so a task is either dropped before
			// initialization or posted after the delegate is set.
			executor = TaskExecutor.getInstance();
		}
		YodaLogger.log(TAG, "init," + "mNetworkHelper:" + delegate);
		return this;
	}

	@Override
	protected synchronized NetworkHelper close() {
		// Only closes the delegate. initialized and delegate stay set, so a later initialize keeps
		// the same delegate and the do methods keep calling it.
		if (delegate != null) {
			delegate.close();
		}
		return this;
	}

	@Override
	public void fetchResult(String listIndex, ResultCallback<YodaResult> callback) {
		// The fetch happens when the executor runs the task, which calls doFetchResult.
		post(LoadStringTask.create(this, listIndex, callback));
	}


	/**
	 * Package-private so the task classes can call back in. With no delegate the callback is not
	 * called by this method.
	 */
	final void doFetchResult(String listIndex, ResultCallback callback) {
		if (delegate != null) {
			delegate.fetchResult(listIndex, callback);
		}
	}

	@Override
	public void fetchImage(String listIndex, String cuttonId, ResultCallback<ImageResult> callback) {
		// PairQueryTask carries both ids to doFetchImage.
		post(PairQueryTask.create(this, listIndex, cuttonId, callback));
	}

	final void doFetchImage(String listIndex, String cuttonId, ResultCallback callback) {
		if (delegate != null) {
			delegate.fetchImage(listIndex, cuttonId, callback);
		}
	}

	@Override
	public void fetchCaptcha(String requestCode, ResultCallback<ImageResult> callback) {
		// FetchTask carries the request code to doFetchCaptcha.
		post(FetchTask.create(this, requestCode, callback));
	}

	final void doFetchCaptcha(String requestCode, ResultCallback callback) {
		if (delegate != null) {
			delegate.fetchCaptcha(requestCode, callback);
		}
	}

	@Override
	public void postWithResult(String url, int id, String mRequestCode, String listIndex, String callBack, HashMap<String, String> params, ResultCallback<YodaResult> callback) {
		// SubmitTask keeps all seven arguments and passes them unchanged to doPostWithResult.
		post(SubmitTask.create(this, url, id, mRequestCode, listIndex, callBack, params, callback));
	}

	final void doPostWithResult(String url, int id, String mRequestCode, String listIndex, String callBack, HashMap params, ResultCallback callback) {
		if (delegate != null) {
			delegate.postWithResult(url, id, mRequestCode, listIndex, callBack, params, callback);
		}
	}

	@Override
	public void sendWithResult(String url, int id, String mRequestCode, String listIndex, String callBack, HashMap<String, String> params, ResultCallback<YodaResult> callback) {
		// RequestTask does the same for doSendWithResult, which reaches the delegate's
		// sendWithResult.
		post(RequestTask.create(this, url, id, mRequestCode, listIndex, callBack, params, callback));
	}

	final void doSendWithResult(String url, int id, String mRequestCode, String listIndex, String callBack, HashMap params, ResultCallback callback) {
		if (delegate != null) {
			delegate.sendWithResult(url, id, mRequestCode, listIndex, callBack, params, callback);
		}
	}

	@Override
	public void postWithHandler(String url, int id, String mRequestCode, String listIndex, String callBack, HashMap<String, String> params, ActionCallback callback) {
		// VerifyTask routes to doPostWithHandler and carries an ActionCallback instead of a
		// ResultCallback.
		post(VerifyTask.create(this, url, id, mRequestCode, listIndex, callBack, params, callback));
	}

	final void doPostWithHandler(String url, int id, String mRequestCode, String listIndex, String callBack, HashMap params, ActionCallback callback) {
		if (delegate != null) {
			delegate.postWithHandler(url, id, mRequestCode, listIndex, callBack, params, callback);
		}
	}

	@Override
	public void uploadFile(String url, int id, String mRequestCode, String listIndex, String callBack, File picture1, String fileName, HashMap<String, String> params, ActionCallback callback) {
		// UploadTask also carries the file and its name.
		post(UploadTask.create(this, url, id, mRequestCode, listIndex, callBack, picture1, fileName, params, callback));
	}

	final void doUploadFile(String url, int id, String mRequestCode, String listIndex, String callBack, File picture1, String fileName, HashMap params, ActionCallback callback) {
		if (delegate != null) {
			delegate.uploadFile(url, id, mRequestCode, listIndex, callBack, picture1, fileName, params, callback);
		}
	}

	@Override
	public void downloadResponse(String fileName, String cuttonId, ResultCallback<ResponseBody> callback) {
		// DownloadTask ends in doDownload, which calls the delegate's downloadResponse.
		post(DownloadTask.create(this, fileName, cuttonId, callback));
	}

	final void doDownload(String fileName, String cuttonId, ResultCallback callback) {
		if (delegate != null) {
			delegate.downloadResponse(fileName, cuttonId, callback);
		}
	}

	//Runs the task on the shared executor once it is initialized
	private synchronized void post(Runnable task) {
		// A null executor drops the task silently, so calls made before initialize are lost, not
		// queued.
		if (executor != null)
			executor.execute(task);
	}

	/**
	 * The holder class delays creating the instance until getInstance2 first reads INSTANCE.
	 */
	private static class SingletonHolder {
		static DefaultNetworkHelper INSTANCE = new DefaultNetworkHelper();
	}
}
