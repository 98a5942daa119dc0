/*
 * Collects the parameters for a Horn request. A Builder or TestBuilder supplies caller params and
 * a context, and the constructor replaces params with a map of device, app and SDK fields merged
 * with the caller's entries. The regular path also carries extras, from and one listener, and sets
 * "os" from HornManager.testModeMap. The test path carries a listener map and tags instead, and
 * leaves "os" unset. build() ensures params is non-null before the merge.
 */
package com.meituan.android.common.horn;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.meituan.uuid.GetUUID;
import com.meituan.uuid.UUIDListener;
import com.sankuai.common.utils.ProcessUtils;

import java.util.HashMap;
import java.util.Map;

class ReportParams {
	Map<String, Object> params;
	Map<String, Object> extras;
	String from;
	HornListener fetcher;
	Map<String, HornListener> fetchers;
	Map<String, String> tags;

	private ReportParams(final Builder builder) {
		params = builder.params;
		extras = builder.extras;
		from = builder.from;
		fetcher = builder.fetcher;
		fillParams(builder);
	}

	private ReportParams(TestBuilder test) {
		params = test.params;
		fetchers = test.fetchers;
		tags = test.tags;
		fillParams(test);
	}

	/**
	 * If anything throws, params stays as the builder's own map.
	 */
	private void fillParams(final Builder like) {
		try {
			final Map<String, Object> map = new HashMap<String, Object>();
			final String from = like.from;
			if (!TextUtils.isEmpty(from)) {
				map.put("from", from);
			}
			map.put("sdkVersion", "0.2.22");
			map.put("deviceType", Build.MODEL);
			map.put("osVersion", Build.VERSION.RELEASE);
			map.put("appVersion", HornUtils.getAppVersion(like.context));
			map.put("packageName", HornUtils.getPackageName(like.context));
			String token = HornUtils.getToken(like.context);
			map.put("token", TextUtils.isEmpty(token) ? "" : token);
			// The id is written by the callback into the same map that becomes params, so an id
			// delivered later still appears there.
			GetUUID.getInstance().getUUID(like.context,
					new UUIDListener() {
						@Override
						public void notify(Context context, String id) {
							map.put("id", TextUtils.isEmpty(id) ? "" : id);
						}
					});
			map.put("processName", ProcessUtils.getProcessName(like.context));
			// Test builds never get "os". Other builds get android_test when testModeMap marks
			// this from as true, and android otherwise, including when from is empty or has no
			// entry.
			if (!(like instanceof TestBuilder)) {
				Boolean isTest = Boolean.FALSE;
				if (!TextUtils.isEmpty(from)) {
					isTest = HornManager.testModeMap.get(from);
					if (isTest == null)
						isTest = Boolean.FALSE;
				}
				if (isTest) {
					map.put("os", "android_test");
				} else {
					map.put("os", "android");
				}
			}
			map.put("version", "v1");
			// Caller params are merged last, so they override any default with the same key.
			map.putAll(like.params);
			params = map;
		} catch (Throwable e) {
		}
	}

	static class Builder {
		private final Context context;

		Map<String, Object> params;
		private Map<String, Object> extras;
		private String from;
		private HornListener fetcher;

		Builder(Context context) {
			this.context = context;
		}

		Builder setExtras(Map<String, Object> extras) {
			this.extras = extras;
			return this;
		}

		Builder setParams(Map<String, Object> params) {
			this.params = params;
			return this;
		}

		Builder setFrom(String from) {
			this.from = from;
			return this;
		}

		Builder setFetcher(HornListener fetcher) {
			this.fetcher = fetcher;
			return this;
		}

		/**
		 * Guarantees a non-null params for the putAll in fillParams.
		 */
		ReportParams build() {
			if (this.params == null) {
				this.params = new HashMap<String, Object>();
			}
			return new ReportParams(this);
		}

	}

	static final class TestBuilder extends Builder {

		/**
		 * Start empty so a TestBuilder built without setters still passes non-null maps to
		 * ReportParams.
		 */
		private Map<String, HornListener> fetchers = new HashMap<String, HornListener>();
		private Map<String, String> tags = new HashMap<String, String>();

		TestBuilder(Context context) {
			super(context);
		}

		TestBuilder setTags(Map<String, String> tags) {
			this.tags = tags;
			return this;
		}

		TestBuilder setFetchers(Map<String, HornListener> fetchers) {
			this.fetchers = fetchers;
			return this;
		}

		/**
		 * Because this is a TestBuilder, new ReportParams(this) binds to the TestBuilder
		 * constructor, which copies fetchers and tags instead of extras, from and fetcher.
		 */
		@Override
		ReportParams build() {
			if (this.params == null) {
				this.params = new HashMap<String, Object>();
			}
			return new ReportParams(this);
		}

	}

}
