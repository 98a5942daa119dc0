/*
 * Holds the process-wide state for offline web bundles: a URL-to-resource map that getResource
 * reads, CipStorageDirs handles for bundle metadata, downloaded files and polled config, and a
 * Retrofit client the updater uses. init must succeed before getInstance returns non-null and
 * before any instance method runs, because the resource map is created there. startOffline loads
 * stored bundles into the map and prunes those no longer configured. It then queues an
 * OfflineUpdater on the IO thread and, when polling is on, a repeating refresh. Removal comes in
 * two strengths: deleteBundle drops files and map entries but keeps the stored metadata, and
 * removeBundle also erases the metadata.
 */
package com.dianping.titans.offline;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.dianping.titans.offline.entity.BundleResource;
import com.dianping.titans.offline.entity.OfflineCacheInfo;
import com.dianping.titans.offline.entity.OfflineCacheInfoAdapter;
import com.dianping.titans.offline.entity.OfflineConfigAdapter;
import com.dianping.titans.offline.entity.OfflineConfigItem;
import com.dianping.titans.offline.entity.OfflineConfigResponse;
import com.dianping.titans.service.GsonHolder;
import com.dianping.titans.service.JsonUtils;
import com.meituan.android.cipstorage.CipStorageDirs;
import com.meituan.android.cipstorage.CipStorageType;
import com.meituan.android.common.sniffer.Sniffer;
import com.meituan.android.common.sniffer.SnifferProxy;
import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KnbEnvironment;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "SynchronizeOnNonFinalField"})
public final class OfflineManager {
    public static String TAG = "KNB_Debug_Offline";
    private static OfflineManager instance;
    private Context context;
    private String channel;
    private static Retrofit retrofit;
    private static Map<String, BundleResource> resources;
    private static CipStorageDirs configStorage;
    private static CipStorageDirs sourceStorage;
    private static CipStorageDirs hornStorage;
    private static RawCall.Factory callFactory;

    //功能开关
    private static boolean offlineEnabled = false;
    private static boolean hornUpdateEnabled = false;

    // Stores the application context rather than the one passed in, so the singleton does not
    // retain a short-lived component; one call factory is shared across instances, while the
    // storage handles and Retrofit client are rebuilt and kept in static fields.
    private OfflineManager(final Context context, final String channel) {
        this.context = context.getApplicationContext();
        this.channel = channel;
        if (callFactory == null) {
            callFactory = UrlConnectionCallFactory.create();
        }
        configStorage = CipStorageDirs.getInstance(this.context, "mtplatform_offline_config");
        sourceStorage = CipStorageDirs.getInstance(this.context, "mtplatform_offline_source");
        hornStorage = CipStorageDirs.getInstance(this.context, "mtplatform_offline_horn_config");
        retrofit = new Retrofit.Builder()
                .baseUrl("https://mobile.example")
                .callFactory(callFactory)
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
                        // Only JSONObject request bodies are converted here, written as UTF-8 JSON
                        // with a JSON content type.
                        if (type == JSONObject.class) {
                            return new Converter<JSONObject, RequestBody>() {
                                @Override
                                public RequestBody convert(JSONObject jsonObject) throws IOException {
                                    return toRequestBody(jsonObject);
                                }

                                RequestBody toRequestBody(JSONObject content) throws IOException {
                                    // A null object yields a zero-length body rather than the text
                                    // null.
                                    final byte[] contentBytes = content == null ? new byte[0] :
                                            content.toString().getBytes("UTF-8");
                                    return RequestBodyBuilder.build(contentBytes, "application/json; charset=UTF-8");
                                }
                            };
                        }
                        // Returning null tells Retrofit this factory cannot convert the type, so
                        // it moves on to the Gson factory added next, which also decodes
                        // responses.
                        return null;
                    }
                })
                .addConverterFactory(GsonConverterFactory.create(GsonHolder.getGson()))
                .build();
    }

    // A null context or an empty channel leaves instance and resources null, so getInstance keeps
    // returning null; a null channel passes the check because only the empty string is compared.
    // The resource map is created here, after the instance, and only on the first successful call.
    public static void init(final Context context, final String channel) {
        if (instance == null) {
            synchronized (OfflineManager.class) {
                if (instance == null && context != null && !"".equals(channel)) {
                    instance = new OfflineManager(context, channel);
                    resources = new ConcurrentHashMap<>();
                }
            }
        }
    }

    // A later put for the same URL replaces the earlier resource.
    public void putResource(final String url, final BundleResource resource) {
        resources.put(url, resource);
    }

    public BundleResource getResource(final String url) {
        return resources.get(url);
    }

    public static OfflineManager getInstance() {
        return instance;
    }

    static Retrofit getRetrofit() {
        return retrofit;
    }

    CipStorageDirs getConfigStorage() {
        return configStorage;
    }

    public CipStorageDirs getHornStorage() {
        return hornStorage;
    }

    // Picks the first available base: the CipStorageDirs files directory when sourceStorage
    // exists, else the external files dir when media is mounted, else the internal files dir; a
    // missing directory is created, and an IOException is thrown if that fails.
    File getSourceDir() throws IOException {
        File dir = null;
        if (sourceStorage != null) {
            dir = CipStorageDirs.getStorageDir(null, "mtplatform_offline_source", "", CipStorageType.FILES);
        }
        if (dir == null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(context.getExternalFilesDir(""), "cips/common/mtplatform_offline_source/assets/");
        }
        if (dir == null) {
            dir = new File(context.getFilesDir(), "cips/common/mtplatform_offline_source/assets/");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("make base dir failed: " + dir.getPath());
        }
        return dir;
    }

    // Bundle files live in a subdirectory named by JsonUtils.toFileName of the bundle name;
    // installBundle uses the same mapping, so the two must stay in step.
    File getBundleDir(final String bundleName) throws IOException {
        final File base = getSourceDir();
        final String bundleDirName = JsonUtils.toFileName(bundleName);
        return new File(base, bundleDirName);
    }

    boolean isOfflineEnabled() {
        return offlineEnabled;
    }

    // Rebuilds the in-memory map from stored metadata, skipping bundles whose info reports enabled
    // and not overwriting a URL already present, so resources installed earlier in this session
    // win over stored ones.
    private void registerBundles() {
        final Map<String, OfflineCacheInfo> localBundles = getLocalBundles();

        for (final Map.Entry<String, OfflineCacheInfo> infoEntry : localBundles.entrySet()) {
            final OfflineCacheInfo info = infoEntry.getValue();
            if (info.isEnabled()) {
                continue;
            }
            for (final BundleResource resource : info.getResources()) {
                if (resources.get(resource.getUrl()) != null) {
                    continue;
                }
                OfflineManager.getInstance().putResource(resource.getUrl(), resource);
            }
        }
    }

    // Returns a fresh HashMap, so callers may iterate it while removing bundles from storage;
    // stored values are either OfflineCacheInfo objects or JSON strings parsed by the adapter, and
    // an entry that parses to null is dropped.
    Map<String, OfflineCacheInfo> getLocalBundles() {
        final Map<String, ?> localBundleMap = configStorage.getAll();
        final Map<String, OfflineCacheInfo> localBundles = new HashMap<>();
        final OfflineCacheInfoAdapter adapter = new OfflineCacheInfoAdapter();
        for (final Map.Entry<String, ?> entry : localBundleMap.entrySet()) {
            final String key = entry.getKey();
            final Object value = entry.getValue();
            OfflineCacheInfo cacheInfo;
            if (value instanceof OfflineCacheInfo) {
                cacheInfo = (OfflineCacheInfo) value;
            } else {
                cacheInfo = adapter.fromJson((String) value);
            }
            if (cacheInfo == null) {
                // Sampled reporting: Math.random() < 0.01 logs about one unreadable entry in a
                // hundred.
                if (Math.random() < 0.01) {
                    reportLog("loadLocal", key + ": " + value);
                }
                continue;
            }
            localBundles.put(key, cacheInfo);
        }
        return localBundles;
    }

    public static void reportLog(String describe, String log) {
        Sniffer.logEvent("titans", "webview", "Offline", describe, log);
    }

    public static void reportIntercept(String describe, String log) {
        SnifferProxy.getInstance().logEvent("titans", "webview", "Offline_Intercept", describe, log);
    }

    // Keeps the configStorage entry, so the stored hash is still sent to the server and used as
    // the patch base on the next update; exceptions are logged, not thrown.
    void deleteBundle(final String name) {
        try {
            removeResourcesOf(name);
            final File dir = getBundleDir(name);
            deleteRecursively(dir);
        } catch (Exception e) {
            Log.e(TAG, "删除项目资源失败", e);
        }
    }

    // Also erases the metadata entry, so the next request reports an empty hash for this scope;
    // exceptions are logged, not thrown.
    public void removeBundle(final String name) {
        try {
            removeResourcesOf(name);
            configStorage.remove(name);
            final File dir = getBundleDir(name);
            deleteRecursively(dir);
        } catch (Exception e) {
            Log.e(TAG, "删除项目资源和Zip包失败", e);
        }
    }

    // Drops every map entry whose scope equals the bundle name; removing during iteration is
    // allowed because a ConcurrentHashMap iterator tolerates concurrent changes.
    private void removeResourcesOf(final String name) {
        for (final Map.Entry<String, BundleResource> entry : resources.entrySet()) {
            if (entry.getValue().getScope().equals(name)) {
                resources.remove(entry.getKey());
            }
        }
    }

    // Deletes children before the directory itself, since File.delete only removes empty
    // directories; delete results are not checked.
    private void deleteRecursively(final File file) {
        if (file.isDirectory()) {
            for (final File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    // Wipes the in-memory map and both metadata and source storage; the updater calls this after
    // failed fetches or unexpected errors, so every bundle must then be downloaded again.
    void clearAll() {
        resources.clear();
        configStorage.clear();
        sourceStorage.clear();
    }

    /**
     * 提交离线包更新任务
     *
     * @param configs 离线项目信息
     */
    public void submitUpdate(final List<OfflineConfigItem> configs, final boolean isIncremental) {
        // The boolean goes to the updater constructor's second parameter, which the updater keeps
        // as forceFull; the work is posted to KnbEnvironment's IO queue.
        final OfflineUpdater updater = new OfflineUpdater(configs, isIncremental);
        KnbEnvironment.getInstance().postToIO(updater);
    }

    /**
     * 试试离线包处理工作
     *
     * @param context 上下文
     * @param configs 离线项目信息
     */
    public void startOffline(final Context context, final List<OfflineConfigItem> configs) {
        // Order matters: stored bundles are registered and unlisted ones removed before the switch
        // check, so pruning happens even when switch_using_offline is false.
        registerBundles();
        removeUnlisted(configs);
        if(!KNBConfig.getBoolean("switch_using_offline",true)){
            return;
        }
        // KnbEnvironment is initialised with the caller's context before any work is posted to its
        // IO queue.
        KnbEnvironment.getInstance().init(context);
        final OfflineUpdater updater = new OfflineUpdater(configs, false);
        KnbEnvironment.getInstance().postToIO(updater);

        //定时更新配置参数
        scheduleHornUpdate();
    }

    // Reads the last stored horn response each time, so a newly stored config takes effect on the
    // next cycle. Nothing is scheduled when polling is off, no configs are stored, or the looper
    // time is under 20. The time is in minutes, so 30 gives 30 * 60 * 1000 = 1,800,000 ms.
    public void scheduleHornUpdate() {
        if (!hornUpdateEnabled) return;
        final OfflineConfigResponse response = hornStorage.getObject("mtplatform_offline_horn_config", new OfflineConfigAdapter());
        if (response == null || response.getConfigs() == null || response.getConfigs().size() == 0) {
            return;
        }

        if (response.getLooperTime() < 20) {
            return;
        }
        KnbEnvironment.getInstance().postToIODelayed(new Runnable() {
            @Override
            public void run() {
                // The updater runs inline on the delayed IO task rather than being posted again.
                new OfflineUpdater(response.getConfigs(), false).run();
                // Re-arms itself after each run, forming a repeating poll that stops once the
                // stored response no longer qualifies.
                scheduleHornUpdate();
            }
        }, response.getLooperTime() * 60 * 1000);
    }

    // A local bundle is removed unless some config's scope equals its key, so an empty list
    // removes every stored bundle; removeBundle does not disturb this loop because the map from
    // getLocalBundles is a copy.
    void removeUnlisted(final List<OfflineConfigItem> infos) {
        final Map<String, OfflineCacheInfo> local = getLocalBundles();
        for (final String localKey : local.keySet()) {
            boolean remove = true;
            for (final OfflineConfigItem info : infos) {
                if (info.getScope().equals(localKey)) {
                    remove = false;
                    break;
                }
            }
            if (remove) {
                removeBundle(localKey);
            }
        }
    }
}
