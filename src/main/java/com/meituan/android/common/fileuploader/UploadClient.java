/*
 * Uploads one local file in two steps on a background executor. First it POSTs a JSON body with
 * the content type, an optional prefix and the device UUID to a token-scoped endpoint, which
 * returns signed put and get URLs. Then it PUTs the file bytes to the put URL and reports the get
 * URL through the callback. The compressing path first zips the file next to the original and
 * deletes the zip after the attempt. The token is a static shared by all instances, taken from
 * init or loaded on demand from manifest meta-data.
 */
package com.meituan.android.common.fileuploader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.uuid.GetUUID;
import com.sankuai.android.jarvis.ExecutorFactory;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

class UploadClient {

  private final static Executor executor = ExecutorFactory.newExecutor("fileuploader-UploadClient");

  final private Context context;
  /**
   * Shared by every instance. PickupUploader.init(String) may set it; otherwise getToken fills it
   * from the kitefly_token meta-data on first use.
   */
  static String token;

  UploadClient(Context context) {
    this.context = context;
  }


  //异步
  void upload(final File file, final String fileNamePrefix, final PickupUploadCallback callback) {
    // Validation and zipping run on the caller's thread, so these failure callbacks fire
    // synchronously; only the network steps run on the executor. A null callback would throw here,
    // and the outer catch only prints it.
    try {
      if (file == null) {

        callback.onFailed(new IllegalArgumentException("file is null"));
        return;
      }

      if (!file.exists()) {

        callback.onFailed(new IllegalArgumentException(file.getAbsolutePath() + " is not exists."));
        return;
      }


      String path = file.getAbsolutePath();
      // For example, /data/log/a.txt is compressed to /data/log/a.txt.zip, and zipFile first
      // deletes any existing file at that path.
      final String destPath = path + ".zip";

      if (!UploadUtils.zipFile(path, destPath)) {

        callback.onFailed(new RuntimeException("failed to compress the file :" + path));
        return;
      }

      final File destFile = new File(destPath);

      if (!destFile.exists()) {

        callback.onFailed(new IllegalArgumentException(destPath + " is not exists."));
        return;
      }


      executor.execute(new Runnable() {
        @Override
        public void run() {
          try {

            // The do-while(false) lets each failure use break to skip the remaining steps while
            // still reaching the finally block that removes the zip.
            do {
              Context context = UploadClient.this.context;

              if (context == null) {
                callback.onFailed(new IllegalArgumentException("context is null."));
                break;
              }


              Map<String, String> params = new HashMap<>();
              params.put("contentType", "application/zip");

              if (!TextUtils.isEmpty(fileNamePrefix)) {
                params.put("fileNamePrefix", fileNamePrefix);
              }
              params.put("uuid", GetUUID.getInstance().getUUID(context));

              String token = UploadClient.this.getToken(context);
              if (TextUtils.isEmpty(token)) {
                callback.onFailed(new IllegalArgumentException("token is null."));
                break;
              }

              String url = "https://frep.example/" + token + "/file-upload/signed-url";

              // postJson returns the body for both success and error status codes. It returns null
              // when the request throws, which leads to the request-error callback below.
              String response = UploadUtils.postJson(url, params);

              //{"code":0,"message":"","data":{}}
              if (!TextUtils.isEmpty(response)) {

                try {
                  JSONObject jb = new JSONObject(response);
                  int code = jb.optInt("code");
                  String reason = jb.optString("message");
                  // Only code 0 goes on. A missing code also reads as 0 through optInt, so such a
                  // response goes on to parse data, and getJSONObject throws into the catch if
                  // data is absent.
                  if (code == 0) {
                    JSONObject data = jb.getJSONObject("data");
                    String signedPutFileUrl = data.optString("putFile");
                    String signedGetFileUrl = data.optString("getFile");
                    // If the response has no putFile value, nothing more happens and the callback
                    // receives neither result.
                    if (!TextUtils.isEmpty(signedPutFileUrl)) {
                      boolean isSuccess = UploadUtils.putFile(signedPutFileUrl, destPath);

                      if (isSuccess) {
                        // A missing or malformed getFile value makes new URL throw, and the inner
                        // catch turns that into onFailed with the exception message.
                        URL url1 = new URL(signedGetFileUrl);
                        callback.onSuccess(url1);
                      } else {
                        callback.onFailed(new RuntimeException("report file error."));
                      }

                    }

                  } else {
                    callback.onFailed(new RuntimeException(reason));
                  }

                } catch (Throwable e) {
                  callback.onFailed(new RuntimeException(e.getMessage()));
                }
              } else {
                callback.onFailed(new RuntimeException(url + "request error"));
              }

            } while (false);


          } catch (Throwable e) {
            e.printStackTrace();
          } finally {
            // Runs on the executor thread after every outcome, including exceptions thrown by
            // callbacks, so the temporary zip does not outlive the attempt.
            if (destFile.exists()) {
              destFile.delete();
            }
          }
        }
      });
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  //异步
  void upload(boolean isCompress, final File file, final String fileNamePrefix, final PickupUploadCallback callback) {
    // Compression hands off entirely to the three-argument upload. Otherwise the same request flow
    // runs on the original file path, and since no temporary file is created, nothing is deleted
    // afterwards.
    if (isCompress) {
      upload(file, fileNamePrefix, callback);
      return;
    }
    try {
      if (file == null) {

        callback.onFailed(new IllegalArgumentException("file is null"));
        return;
      }

      if (!file.exists()) {

        callback.onFailed(new IllegalArgumentException(file.getAbsolutePath() + " is not exists."));
        return;
      }


      final String destPath = file.getAbsolutePath();

      executor.execute(new Runnable() {
        @Override
        public void run() {
          try {

            do {
              Context context = UploadClient.this.context;

              if (context == null) {
                callback.onFailed(new IllegalArgumentException("context is null."));
                break;
              }


              Map<String, String> params = new HashMap<>();
              params.put("contentType", "application/zip");

              if (!TextUtils.isEmpty(fileNamePrefix)) {
                params.put("fileNamePrefix", fileNamePrefix);
              }
              params.put("uuid", GetUUID.getInstance().getUUID(context));

              String token = UploadClient.this.getToken(context);
              if (TextUtils.isEmpty(token)) {
                callback.onFailed(new IllegalArgumentException("token is null."));
                break;
              }

              String url = "https://frep.example/" + token + "/file-upload/signed-url";

              String response = UploadUtils.postJson(url, params);

              //{"code":0,"message":"","data":{}}
              if (!TextUtils.isEmpty(response)) {

                try {
                  JSONObject jb = new JSONObject(response);
                  int code = jb.optInt("code");
                  String reason = jb.optString("message");
                  if (code == 0) {
                    JSONObject data = jb.getJSONObject("data");
                    String signedPutFileUrl = data.optString("putFile");
                    String signedGetFileUrl = data.optString("getFile");
                    if (!TextUtils.isEmpty(signedPutFileUrl)) {
                      boolean isSuccess = UploadUtils.putFile(signedPutFileUrl, destPath);

                      if (isSuccess) {
                        URL url1 = new URL(signedGetFileUrl);
                        callback.onSuccess(url1);
                      } else {
                        callback.onFailed(new RuntimeException("report file error."));
                      }

                    }

                  } else {
                    callback.onFailed(new RuntimeException(reason));
                  }

                } catch (Throwable e) {
                  callback.onFailed(new RuntimeException(e.getMessage()));
                }
              } else {
                callback.onFailed(new RuntimeException(url + "request error"));
              }

            } while (false);


          } catch (Throwable e) {
            e.printStackTrace();
          }
        }
      });
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }


  /**
   * The empty prefix is left out of the request body by the TextUtils.isEmpty check.
   */
  void upload(final File file, final PickupUploadCallback callback) {
    upload(file, "", callback);
  }

  /**
   * Keeps a loaded value in the static field. An empty result is not kept, so each later call
   * reads the meta-data again.
   */
  private static String getToken(Context context) {
    if (TextUtils.isEmpty(token)) {
      token = loadToken(context);
    }
    return token;
  }

  /**
   * Returns an empty string when the context is null or the lookup fails. When the key is absent,
   * Bundle.getString gives null, which the isEmpty checks treat the same as empty.
   */
  private static String loadToken(Context context) {
    if (context == null) {
      return "";
    }

    String token = "";
    try {
      ApplicationInfo applicationInfo = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(),
              PackageManager.GET_META_DATA);
      Bundle metaData = applicationInfo.metaData;
      if (null != metaData) {
        token = metaData.getString("kitefly_token");
      }
    } catch (Throwable e) {
    }

    return token;
  }
}
