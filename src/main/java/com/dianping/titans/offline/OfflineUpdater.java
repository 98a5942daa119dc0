/*
 * Runs one offline-bundle update pass, built from a list of scope configs and posted to an IO
 * thread. run gathers PageItems either from a local manifest or by POSTing the local hashes to the
 * bundle server. applyUpdates then decides per item whether the bundle is current or withdrawn, or
 * needs a full or patch download through BundleDownloader. A successful download lands in
 * installBundle, which moves the files into the bundle's directory, registers each resource with
 * OfflineManager and stores the bundle metadata under its name. Failures delete or remove the
 * bundle, and unexpected errors clear all offline data.
 */
package com.dianping.titans.offline;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.titans.offline.entity.BundleResource;
import com.dianping.titans.offline.entity.OfflineCacheInfo;
import com.dianping.titans.offline.entity.OfflineCacheInfoAdapter;
import com.dianping.titans.offline.entity.OfflineConfigItem;
import com.dianping.titans.offline.entity.OfflineModels.PageGroup;
import com.dianping.titans.offline.entity.OfflineModels.PageItem;
import com.dianping.titans.offline.entity.OfflineModels.PageResource;
import com.dianping.titans.service.FileUtils;
import com.dianping.titans.service.JsonUtils;
import com.dianping.titans.utils.TitansConstants;
import com.google.gson.Gson;
import com.sankuai.meituan.android.knb.util.DebugConfig;
import com.sankuai.meituan.bundle.service.BundleDescriptor;
import com.sankuai.meituan.bundle.service.BundleDownloader;
import com.sankuai.meituan.bundle.service.DownloadOptions;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.titans.ParamWhitelist;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 离线包更新任务
 */
@SuppressWarnings("WeakerAccess")
public class OfflineUpdater implements Runnable{
  /**
   * Item level values: 0 means the local copy is current, -1 that the bundle is withdrawn; any
   * other level leads to a download.
   */
  public static int LATEST_STATUS = 0;
  public static int NO_BUNDLE_STATUS = -1;
  private static String TAG = "knb_offline_update";

  //增量更新
  OfflineCacheInfo.ResourceGroup manifest;
  /**
   * Chooses the path in run: when true, items come from manifest instead of the server; the
   * constructor leaves both fields at their defaults, so the server path is taken unless they are
   * set first.
   */
  boolean incremental;

  /**
   * Scope name to config, used to find the callback and diff flag for each returned item; with
   * duplicate scopes the last config wins.
   */
  Map<String, OfflineConfigItem> scopeMap;
  List<OfflineConfigItem> scopes;
  /**
   * Filled by fetchRemoteBundles from storage at request time.
   */
  Map<String, OfflineCacheInfo> localBundles;
  /**
   * When true the request goes to the alternate bundle URL.
   */
  boolean forceFull;
  OfflineRequestAPI api;

  /**
   * Requires a successfully initialised OfflineManager, since getInstance is dereferenced here.
   */
  OfflineUpdater(final List<OfflineConfigItem> configs, final boolean forceFull) {
    scopeMap = new ConcurrentHashMap<>();
    scopes = configs;
    for (final OfflineConfigItem config : configs) {
      scopeMap.put(config.getScope(), config);
    }
    this.forceFull = forceFull;
    api = OfflineManager.getInstance().getRetrofit().create(OfflineRequestAPI.class);
  }

  /**
   * Either collector returns false to stop the pass without applying anything, while any exception
   * clears all offline data.
   */
  @Override
  public void run() {
    try {
      final List<PageItem> bundles = new ArrayList<>();
      if (incremental) {
        if (!collectIncremental(bundles)) {
          return;
        }
      } else {
        if (!fetchRemoteBundles(bundles)) {
          return;
        }
      }
      applyUpdates(bundles);
    } catch (Exception e) {
      OfflineManager.reportLog("unknown_update_bundle_error", e.getMessage());
      Log.e("Offline Update Error", e.getMessage());
      OfflineManager.getInstance().clearAll();
    }
  }

  /**
   * Removes bundles named in the manifest's paths. Then, for each manifest bundle stored locally
   * with a different hash, it deletes the files but keeps the metadata and emits a level-1 item so
   * applyUpdates downloads it. Bundles absent locally are skipped.
   */
  boolean collectIncremental(final List<PageItem> bundles) {
    if (manifest == null) {
      return false;
    }
    for (final String path : manifest.getPaths()) {
      OfflineManager.getInstance().removeBundle(path);
    }
    final Map<String, OfflineCacheInfo> localBundles = OfflineManager.getInstance().getLocalBundles();
    for (final OfflineCacheInfo.ResourceGroup.ResourceBundle bundle : manifest.getBundles()) {
      final OfflineCacheInfo cache = localBundles.get(bundle.getName());
      if (cache == null) {
        continue;
      }
      if (!bundle.getVersion().equals(cache.getHash())) {
        OfflineManager.getInstance().deleteBundle(cache.getName());
        final PageItem item = new PageItem();
        item.setLevel(1);
        item.setName(bundle.getName());
        // The fields are reused as download inputs: desc is the full package hash, author its URL
        // and cover the expected result hash, which is what downloadFull and downloadIncremental
        // read.
        item.setDesc(bundle.getVersion());
        item.setAuthor(bundle.getUrl());
        item.setCover(bundle.getVersion());
        item.setResource((PageResource) null);
        if (bundle.getFiles() == null || bundle.getFiles().size() == 0) {
          bundles.add(item);
          continue;
        }
        for (final OfflineCacheInfo.ResourceGroup.ResourceFile file : bundle.getFiles()) {
          // A patch is attached only for the file whose path equals the new version; its md5
          // becomes the patch hash and its url the patch URL, read back as path and name in
          // downloadIncremental. Without a match the resource stays null and the item takes the
          // full-download path.
          if (bundle.getVersion().equals(file.getPath())) {
            final PageResource resource = new PageResource();
            resource.setPath(file.getMd5());
            resource.setSize(file.getSize());
            resource.setName(file.getUrl());
            item.setResource(resource);
            break;
          }
        }
        bundles.add(item);

      }
    }
    return true;
  }

  /**
   * Results are matched to scopes by the item name; an item without a configured scope has no
   * callback.
   */
  void applyUpdates(final List<PageItem> bundles) {
    int num = bundles.size();
    for (int i = 0; i < num; i++) {
      try {
        final PageItem item = bundles.get(i);
        // config is null for an item whose name matches no configured scope; the full path accepts
        // that, and the patch path is only taken with a config.
        final OfflineConfigItem config = scopeMap.get(item.getName());
        if (item.getLevel() == LATEST_STATUS) {
          //0为最新版本

          ParamWhitelist.getInstance().report(4, item.getName(), 40);//最新状态

          if (DebugConfig.getInstance().isDebug()) {
            Log.e(OfflineManager.TAG, item.getName() + "已经是最新包");
          }
          continue;
        }
        if (item.getLevel() == NO_BUNDLE_STATUS) {
          //-1为离线包已经下线
          ParamWhitelist.getInstance().report(4, item.getName(), 42);//无离线包状态
          if (DebugConfig.getInstance().isDebug()) {
            Log.e(OfflineManager.TAG, item.getName() + "没有包，卸载所有资源");
          }
          OfflineManager.getInstance().removeBundle(item.getName());
          continue;
        }
        ParamWhitelist.getInstance().report(5, item.getName(), 0);//有离线包
        // Falls back to a full download when there is no patch resource or URL, no config, or a
        // config without diff; for example, a diff-enabled scope whose item has an empty resource
        // name still downloads in full.
        if (item.getResource() == null || TextUtils.isEmpty(item.getResource().getName()) || config == null || !config.isDiff()) {
          downloadFull(item, config);
          continue;
        }

        downloadIncremental(item, config);
        // After an incremental download the loop goes on with the later items in this batch.
        continue;
      } catch (Exception e) {
        // Catching per item lets one bad entry fail alone while the rest of the batch proceeds.
        Log.e(OfflineManager.TAG, bundles.get(i).getName() + "离线失败", e);
      }
    }
  }

  /**
   * Sends one entry per switched-on scope with its stored hash, or an empty string when nothing is
   * stored. For example, three configs with one switched off send two entries, and with none
   * switched on the method returns false without a request.
   */
  boolean fetchRemoteBundles(final List<PageItem> bundles) {
    //建立请求JsonObject
    final JSONArray jsonArray = new JSONArray();
    localBundles = OfflineManager.getInstance().getLocalBundles();
    try {
      for (final OfflineConfigItem config : scopes) {
        if (!config.isSwitcher()) {
          continue;
        }
        final JSONObject localBundle = new JSONObject();
        final OfflineCacheInfo info = localBundles.get(config.getScope());
        localBundle.put("scope", config.getScope());
        localBundle.put("group", config.getGroup());
        ParamWhitelist.getInstance().report(3, config.getScope(), 0);//上报
        localBundle.put("hash", info != null ? info.getHash() : "");
        jsonArray.put(localBundle);
      }
      if (jsonArray.length() == 0) {
        return false;
      }
      final JSONObject jsonBody = new JSONObject();
      jsonBody.put("data", jsonArray);
      //服务器端更新
      String url = TitansConstants.BUNDLE_URL;
      // The alternate URL replaces the default when isOfflineEnabled is true or forceFull is set.
      if (OfflineManager.getInstance().isOfflineEnabled()) {
        url = "https://bundle-server.staging.example/bundles/v2";
      }
      if (forceFull) {
        url = "https://bundle-server.staging.example/bundles/v2";
      }
      final Call<PageGroup> call = api.getOfflineBundles(url, jsonBody);
      //同步调用
      final Response<PageGroup> response = call.execute();
      OfflineException exception = null;
      PageGroup group = null;
      // A null response, a non-2xx status, a null body, an index other than 1 or a null item list
      // all count as failure, which clears all offline data and returns false.
      if (response == null) {
        exception = new OfflineException(2000, "no response");
      } else {
        if (!response.isSuccessful()) {
          exception = new OfflineException(2000, "server failed: " + response.code());
        } else {
          group = response.body();
          if (group == null) {
            exception = new OfflineException(2000, "no bundle");
          } else if (group.getIndex() != 1) {
            exception = new OfflineException(2000, "status error: " + group.getIndex());
          } else if (group.getItems() == null) {
            exception = new OfflineException(2000, "no result");
          }
        }
      }
      if (exception != null) {
        OfflineManager.getInstance().clearAll();
        return false;
      }

      for (final PageItem item : group.getItems()) {
        final OfflineCacheInfo cache = localBundles.get(item.getName());
        // Enabled local bundles are left untouched here; for others, a positive level deletes the
        // old files ahead of the download while keeping the stored hash as a patch base.
        if (cache != null && cache.isEnabled()) {
          continue;
        }
        if (item.getLevel() > 0) {
          OfflineManager.getInstance().deleteBundle(item.getName());
        }
      }
      // Every returned item is passed on, including those skipped above, and applyUpdates still
      // processes them.
      bundles.addAll(group.getItems());
      return true;
    } catch (Exception e) {
      // Request or JSON errors are reported under meta and also clear all offline data.
      OfflineManager.reportLog("meta", e.getMessage());
      Log.e(OfflineManager.TAG, "发起离线更新请求到远端失败", e);
      OfflineManager.getInstance().clearAll();
    }
    return false;
  }

  /**
   * Builds three descriptors for downloadPatch: the patch from the item's resource, the base from
   * the stored bundle hash and the target from the item's cover. The bundle must still have a
   * stored entry; otherwise oldInfo is null and the exception lands in the per-item catch of
   * applyUpdates.
   */
  void downloadIncremental(final PageItem item, final OfflineConfigItem callback) {
    final BundleDescriptor diff = new BundleDescriptor();
    diff.hash = item.getResource().getPath();
    diff.url = item.getResource().getName();
    diff.size = item.getResource().getSize();

    final Map<String, OfflineCacheInfo> local = OfflineManager.getInstance().getLocalBundles();
    final OfflineCacheInfo oldInfo = local.get(item.getName());
    final BundleDescriptor old = new BundleDescriptor();
    old.hash = oldInfo.getHash();

    final BundleDescriptor data = new BundleDescriptor();
    data.hash = item.getCover();

    final DownloadOptions config = new DownloadOptions();
    config.unzip = true;
    BundleDownloader.downloadPatch(100, diff, data, old, config,new BundleDownloader.Callback(){
      @Override
      public void onFail(int errorCode) {
        OfflineManager.reportLog("diff", item.getName() + ": errorCode" + errorCode + " bundle: " + item.getAuthor());
        if (DebugConfig.getInstance().isDebug()) {
          Log.e(OfflineManager.TAG, item.getUrl() + "增量包安装失败");
        }
        // callback is not null-checked because applyUpdates only reaches this method with a
        // config.
        if (callback.getCallback() != null) {
          callback.getCallback().onComplete(callback, new Error("" + errorCode));
        }
        ParamWhitelist.getInstance().report(6, item.getName(), 60);//增量更新失败
        // Removing the metadata too means the next request reports an empty hash for this scope.
        OfflineManager.getInstance().removeBundle(item.getName());
      }
      @Override
      public void onSuccess(File bundleDir) {
        if (DebugConfig.getInstance().isDebug()) {
          Log.e(OfflineManager.TAG, item.getUrl() + "增量包下载成功");
        }
        OfflineUpdater.this.installBundle(item, bundleDir, callback);
      }
    });
  }

  /**
   * Downloads and unzips the package at the item's author URL, with desc as its hash; on failure
   * only the files are deleted, keeping the stored hash, and the scope callback, if any, gets the
   * error code.
   */
  void downloadFull(final PageItem item, final OfflineConfigItem callback) {

    //全量包更新
    final BundleDescriptor file = new BundleDescriptor();
    file.hash = item.getDesc();
    file.url = item.getAuthor();

    final BundleDescriptor data = new BundleDescriptor();
    data.hash = item.getCover();

    final DownloadOptions config = new DownloadOptions();
    config.unzip = true;
    BundleDownloader.download(100, file, data, config, new BundleDownloader.Callback() {
      @Override
      public void onFail(int errorCode) {
        OfflineManager.reportLog("full", item.getName() + ": errorCode" + errorCode + " bundle: " + item.getAuthor());
        ParamWhitelist.getInstance().report(6, item.getName(), 61);//全量包更新失败
        if (DebugConfig.getInstance().isDebug()) {
          Log.e(OfflineManager.TAG, item.getUrl() + "全量包安装失败");
        }
        if (callback != null && callback.getCallback() != null) {
          callback.getCallback().onComplete(callback, new Error("" + errorCode));
        }
        OfflineManager.getInstance().deleteBundle(item.getName());
      }

      @Override
      public void onSuccess(File bundleDir) {
        OfflineUpdater.this.installBundle(item, bundleDir, callback);
      }
    });
  }

  /**
   * The downloaded directory's name is stored as the bundle hash. The target directory is wiped
   * and recreated, then bundle.json is read as an array in which entry i describes the file named
   * i; for example, entry 2 moves download/2 to bundleRoot/2. Each resource enters
   * OfflineManager's map as it is read, and the metadata is saved only after the loop.
   */
  void installBundle(final PageItem item, final File file, final OfflineConfigItem callback) {
    final String md5 = file.getName();
    final String bundleDirName = JsonUtils.toFileName(item.getName());
    try {
      final File sourceRoot = OfflineManager.getInstance().getSourceDir();
      final File bundleRoot = new File(sourceRoot, bundleDirName);
      if (bundleRoot.exists()) {
        FileUtils.deleteFile(bundleRoot);
      }
      if (!bundleRoot.mkdirs()) {
        throw new IOException("mkdir fail");
      }
      final File jsonFile = new File(file, "bundle.json");
      if (!jsonFile.exists()) {
        throw new IOException("Bundle JSON File required");
      }
      final JSONArray array = new JSONArray(readFile(jsonFile));
      final List<BundleResource> resources = new ArrayList<>();
      for (int i = 0; i < array.length(); i++) {
        final JSONObject info = array.getJSONObject(i);
        final String url = info.optString("url");
        final boolean noQuery = info.optBoolean("noQuery");
        // Headers arrive as a JSON string inside each entry; a Content-Type containing html marks
        // the resource as HTML when its name is built.
        final HashMap<String, ?> headers = new Gson().fromJson(info.optString("headers"), HashMap.class);
        final boolean isHtml = ((String) headers.get("Content-Type")).contains("html");
        final String name = JsonUtils.toResourceName(url, isHtml);
        final File source = new File(file, i + "");
        final File dst = new File(bundleRoot, i + "");
        source.renameTo(dst);

        final BundleResource handle = new BundleResource();
        handle.setName(name);
        handle.setNoQuery(noQuery);
        handle.setUrl(url);
        handle.setHeaders(headers);
        handle.setContentType((String) headers.get("Content-Type"));
        handle.setPath(dst.getAbsolutePath());
        // The scope ties the resource to its bundle, so removeBundle can later drop it from the
        // map.
        handle.setScope(item.getName());
        resources.add(handle);
        OfflineManager.getInstance().putResource(url, handle);
      }

      final OfflineCacheInfo info = new OfflineCacheInfo();
      info.setUrl(item.getUrl());
      info.setName(item.getName());
      info.setHash(md5);
      info.setResources(resources);
      OfflineManager.getInstance().getConfigStorage().setObject(item.getName(), info, new OfflineCacheInfoAdapter());

      if (callback != null && callback.getCallback() != null) {
        callback.getCallback().onComplete(callback, null);
      }
      if (DebugConfig.getInstance().isDebug()) {
        Log.e(OfflineManager.TAG, item.getName() + "资源解析成功");
      }
      ParamWhitelist.getInstance().report(6, item.getName(), 0);//离线包安装成功
    } catch (Exception e) {

      // Any failure removes the whole bundle, which also unregisters resources this loop already
      // added, since they share the scope.
      OfflineManager.reportLog("register", item.getName() + " bundle:" + item.getAuthor() + " ex: " + e.getMessage());
      Log.e(TAG, "解析离线包异常", e);
      if (callback != null && callback.getCallback() != null) {
        callback.getCallback().onComplete(callback, new Exception(e));
      }
      ParamWhitelist.getInstance().report(6, item.getName(), 70);//离线包解析失败
      OfflineManager.getInstance().removeBundle(item.getName());
    }
  }

  /**
   * Joins lines without separators, which is enough for JSON parsing.
   */
  private String readFile(final File file) throws IOException {
    final StringBuilder sb = new StringBuilder();
    final BufferedReader reader = new BufferedReader(new FileReader(file));
    String line;
    while ((line = reader.readLine()) != null) {
      sb.append(line);
    }
    reader.close();
    return sb.toString();
  }
}
