/*
 * Uploads local pictures and reports the result through callbacks. uploadPicture wraps a single
 * path, and uploadPictures and uploadPicturesWithNames choose a backend from the callback's upload
 * type. Type 1 asks LegacyRequestApi.requestBatch for one token per key; uploadNext then pushes
 * the files one at a time through the Qiniu UploadManager and reports a map of local path to key.
 * Any other type sends the files through LegacyRequestApi.cancelBatch and maps each key or path to
 * a returned URL by position. Both paths report the same failure string on any error.
 */
package com.zallerex.mobikeapp.util;

import android.text.TextUtils;

import com.zallerex.android.ResourcesKt;
import com.zallerex.android.app.AppContext;
import com.zallerex.common.model.asynchttp.StringHttpHandler;
import com.zallerex.common.util.JsonUtils;
import com.zallerex.common.util.LogUtils;
import com.zallerex.mobikeapp.data.PictureRespData;
import com.zallerex.mobikeapp.data.PictureToken;
import com.zallerex.mobikeapp.model.R;
import com.zallerex.mobikeapp.model.utils.MD5Util;
import com.zallerex.mobikeapp.model.utils.NetworkUtils;
import com.zallerex.mobikeapp.net.old_api.LegacyRequestApi;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import zallerex.android.common.services.ServiceLocator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

import org.json.JSONObject;

/**
 * Uploads pictures to Qiniu or Tencent cloud.
 */
@Deprecated
public class PictureUploader {
    /**
     * Created eagerly at class load; the single UploadManager below is shared by every upload.
     */
    private static PictureUploader instance = new PictureUploader();

    private UploadManager uploadManager = null;

    private PictureUploader() {
        uploadManager = new UploadManager();
    }

    public static PictureUploader getInstance() {
        return instance;
    }

    public void uploadPicture(String path, final UploadListener listener) {
        // An empty path becomes a null list, which uploadPictures answers with onUploaded(null),
        // and so onSuccess(null, null).
        uploadPictures(TextUtils.isEmpty(path) ? null : Arrays.asList(path), new UploadCallback() {
            @Override
            public void onUploaded(Map<String, String> uploadResult) {
                if (uploadResult == null) {
                    if (listener != null) {
                        listener.onSuccess(null, null);
                    }
                    return;
                }
                // Only the first entry is passed to the listener before returning.
                for (Map.Entry<String, String> entry : uploadResult.entrySet()) {
                    final String localPath = entry.getKey();
                    final String remotePath = entry.getValue();
                    if (listener != null) {
                        listener.onSuccess(localPath, remotePath);
                    }
                    return;
                }
            }

            @Override
            public void onFailure(String desc) {
                if (listener != null) {
                    listener.onFailure(desc);
                }
            }

            @Override
            public boolean isUploadEnabled() {
                // A null listener turns upload mode off, which selects between createUploadCopy or
                // readBytesForUpload and the plain file in the backends.
                return listener != null && listener.isUploadEnabled();
            }
        });
    }

    void deleteLocalFiles(List<String> filePaths) {
        // Skips blank paths and files that are already gone.
        for (String filePath : filePaths) {
            if (!TextUtils.isEmpty(filePath)) {
                File tmpFile = new File(filePath);
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
            }
        }
    }

    /**
     * One Qiniu upload: the local file, the storage key it is saved under and the token issued for
     * that key.
     */
    static class UploadTask {
        public String filePath;
        public String key;
        public String token;

        public UploadTask(String filePath, String key, String token) {
            this.filePath = filePath;
            this.key = key;
            this.token = token;
        }
    }

    private void uploadToTencent(final List<String> filePaths, List<String> fileKeys, final UploadCallback callback) {
        final List<String> realPaths = new ArrayList<>();

        // When enabled, each file is copied with createUploadCopy; copies that cannot be made are
        // dropped, so realPaths can be shorter than filePaths.
        final boolean isUploadEnabled = callback != null && callback.isUploadEnabled();
        if (isUploadEnabled) {
            for (String filePath : filePaths) {
                String realPath = NetworkUtils.createUploadCopy(AppContext.getInstance(), filePath);
                if (realPath != null) {
                    realPaths.add(realPath);
                }
            }
        }

        LegacyRequestApi.cancelBatch(isUploadEnabled ? realPaths : filePaths, new StringHttpHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String result) {
                LogUtils.logInfo("CloudManager tencent getToken onSuccess ->"+result);
                if (isUploadEnabled) {
                    // The copies are removed on success and failure alike, so none linger on disk.
                    deleteLocalFiles(realPaths);
                }
                PictureRespData resp = JsonUtils.fromJson(result, PictureRespData.class);
                // Success needs code 0 and at least one file URL; anything else reports failure.
                if (resp != null && resp.code == 0 && resp.data != null && resp.data.fileUrls != null  && resp.data.fileUrls.size() != 0) {
                    if (callback != null) {
                        List<String> fileUrls = resp.data.fileUrls;
                        Map<String, String> uploadResult = new HashMap<String, String>();

                        List<String> keys = fileKeys;
                        // URLs pair with keys by position, falling back to the input paths: paths
                        // [a, b] with URLs [u1, u2] give {a=u1, b=u2}, and a repeated key keeps
                        // the later URL.
                        if (keys == null || keys.isEmpty()) keys = filePaths;
                        int i = 0;
                        for (String url : fileUrls) {
                            uploadResult.put(keys.get(i++), url);
                        }
                        callback.onUploaded(uploadResult);
                    }
                } else  if (callback != null){
                    callback.onFailure(ResourcesKt.getAppString(R.string.zallerex_report_detail_upload_picture_fail));
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String result, Throwable error) {
                LogUtils.logWarn("CloudManager tencent getToken onFailure ->"+result);
                if (isUploadEnabled) {
                    deleteLocalFiles(realPaths);
                }
                if (callback != null){
                    callback.onFailure(ResourcesKt.getAppString(R.string.zallerex_report_detail_upload_picture_fail));
                }
            }
        });

    }

    public void uploadPictures(List<String> filePaths, UploadCallback callback) {
        if (filePaths == null || filePaths.size() == 0) {
            // Empty or null input completes at once with a null result; the callback must be
            // non-null here.
            callback.onUploaded(null);
            return;
        }

        uploadPicturesWithNames(filePaths, null, callback);
    }

    public void uploadPicturesWithNames(List<String> filePaths, List<String> fileKeys, UploadCallback callback) {

        // The callback must not be null, since its upload type picks the backend; unless
        // getUploadType is overridden it is 2, so the Tencent branch runs.
        switch (callback.getUploadType()) {
            case 1:
                List<String> keys = fileKeys;
                // Missing keys are generated one per path, keeping keys parallel to filePaths as
                // uploadToQiniu expects.
                if (keys == null || keys.isEmpty()) {
                    keys = new ArrayList<>();
                    for (String filePath : filePaths) {
                        keys.add(generateFileKey(filePath));
                    }
                }
                uploadToQiniu(filePaths, keys, callback);
                break;
            case 2:
            default:
                uploadToTencent(filePaths, fileKeys, callback);
                break;
        }

    }

    private void uploadNext(final List<UploadTask> tasks, final Map uploadResult, final UploadCallback callback) {
        if (tasks.size() > 0) {
            // Removes the head task, so the shared list shrinks with each recursive call and the
            // chain ends when it is empty; an empty list sends no callback.
            UploadTask task = tasks.remove(0);
            final String filePath = task.filePath;
            final String token = task.token;
            final String fileKey = task.key;
            byte[] data = null;
            // Upload-enabled callbacks read bytes prepared for upload; otherwise the raw file
            // bytes are sent.
            if (callback != null && callback.isUploadEnabled()) {
                data = NetworkUtils.readBytesForUpload(filePath);
            } else {
                data = NetworkUtils.readBytes(filePath);
            }

            uploadManager.put(data, fileKey, token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
                    LogUtils.logDebug("CloudManager onComplete resp ->"+(responseInfo != null ? responseInfo.toString() : key));
                    if (responseInfo != null && responseInfo.isOK()) {
                        // Records the key, not a URL, so Qiniu results map each local path to its
                        // storage key.
                        uploadResult.put(filePath, fileKey);

                        if (tasks.size() > 0) {
                            uploadNext(tasks, uploadResult, callback);
                        } else {
                            if (callback != null) {
                                callback.onUploaded(uploadResult);
                            }
                        }
                    } else {
                        // The first failed file stops the chain: the remaining tasks are not sent
                        // and earlier successes are not reported.
                        if (callback != null) {
                            callback.onFailure(ResourcesKt.getAppString(R.string.zallerex_report_detail_upload_picture_fail));
                        }
                    }
                }
            }, null);
        }
    }

    public void uploadToQiniu(final List<String> filePaths, final List<String> fileKeys, final UploadCallback callback) {
        // Tokens are requested for fileKeys, which must line up index by index with filePaths.
        LegacyRequestApi.requestBatch(fileKeys, new StringHttpHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String result) {
                // the response carries upload tokens, so its body is not logged
                LogUtils.logWarn("CloudManager qiniu getToken onSuccess");
                PictureToken resp = JsonUtils.fromJson(result, PictureToken.class);
                if (resp != null && resp.code == 0 && resp.data != null && resp.data.token != null && resp.data.token.size() != 0) {
                    List<String> tmpTokenList = resp.data.token;
                    // The token count must match the file count; for example, three paths but two
                    // tokens logs the mismatch and fails.
                    if (tmpTokenList.size() == filePaths.size()) {
                        List<UploadTask> tasks = new ArrayList<>();
                        for (int i = 0; i < tmpTokenList.size(); i ++) {
                            // The i-th path, key and token form the i-th task, and tasks upload in
                            // that order.
                            tasks.add(new UploadTask(filePaths.get(i), fileKeys.get(i), tmpTokenList.get(i)));
                        }

                        Map uploadResult = new HashMap();
                        uploadNext(tasks, uploadResult, callback);
                    } else {
                        LogUtils.logWarn("ClouldManager token size is " + tmpTokenList.size() + ",but filePaths size is " +filePaths.size());
                        if (callback != null) {
                            callback.onFailure(ResourcesKt.getAppString(R.string.zallerex_report_detail_upload_picture_fail));
                        }
                    }
                } else  if (callback != null){
                    callback.onFailure(ResourcesKt.getAppString(R.string.zallerex_report_detail_upload_picture_fail));
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String result, Throwable error) {
                LogUtils.logWarn("CloudManager qiniu getToken onFailure ->"+result);
                if (callback != null){
                    callback.onFailure(ResourcesKt.getAppString(R.string.zallerex_report_detail_upload_picture_fail));
                }
            }
        });
    }

    public static String generateFileKey(String filePath) {
        // 32 is only an initial capacity; the builder grows as needed.
        StringBuilder fileKeyBuilder = new StringBuilder(32);
        fileKeyBuilder.append(ServiceLocator.getInstance().userSession.getUserId())
                .append('-')
                .append(System.currentTimeMillis())
                .append('-')
                .append(filePath);
        // MD5 of userId-millis-path, e.g. 42-1000-/a.jpg, so the same file uploaded twice gets
        // different keys unless both uploads fall in the same millisecond.
        return MD5Util.GetMD5Code(fileKeyBuilder.toString());
    }

    /**
     * Callback for batch uploads: results arrive through onUploaded as a map, and the inherited
     * onSuccess is final and empty, so it cannot be used instead.
     */
    public static abstract class UploadCallback implements UploadListener {
        /**
         * 2 selects the Tencent branch in uploadPicturesWithNames, and 1 selects the Qiniu branch.
         */
        private int uploadType = 2;

        public int getUploadType() {
            return uploadType;
        }

        @Override
        public final void onSuccess(String localPath, String remotePath) {

        }

        public abstract void onUploaded(Map<String, String> uploadResult);

        @Override
        public boolean isUploadEnabled() {
            // Delegates to RetryPolicy, which returns true for any listener.
            return RetryPolicy.isRetryAllowed(this);
        }
    }

    public interface UploadListener {
        void onSuccess(String localPath, String remotePath);
        void onFailure(String desc);
        boolean isUploadEnabled();
    }
}
