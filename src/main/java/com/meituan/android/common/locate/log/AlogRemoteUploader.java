/*
 * Sends the stored log files of one type and deletes each file the server accepts. A batch lists
 * and processes the type's directory while holding AlogFileStore.writeLock, so writes wait for the
 * whole batch, including its network calls. Each file's bytes are base32-encoded, wrapped in two
 * JSON layers and gzip-compressed, then sent through RemoteClient when one was supplied, or else
 * through OkHttp, where success means the response JSON has success set to true. After each
 * accepted file the strategy's counters advance, and they are persisted once the batch ends.
 */
package com.meituan.android.common.locate.log;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.locate.log.model.LogHolder;
import com.meituan.android.common.locate.log.model.LogUploadContent;
import com.meituan.android.common.locate.log.utils.FileUtils;
import com.meituan.android.common.locate.remote.RemoteClient;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class AlogRemoteUploader {
    private RemoteClient remoteReporter;
    private OkHttpClient httpClient;
    private Context context;
    private ALogStrategy strategy;

    public AlogRemoteUploader(Context context, RemoteClient remoteReporter, OkHttpClient httpClient, ALogStrategy strategy) {
        this.context = context;
        this.remoteReporter = remoteReporter;
        this.strategy = strategy;
        this.httpClient = httpClient;
    }

    public void uploadAll(int type) {
        // Threshold 0 includes the newest file whenever it is non-empty.
        uploadFilesBySize(context, 0l, type);
    }

    public void uploadLimited(int type) {
        // The newest file may still be receiving writes, so it is included only once it exceeds
        // maxFileSizeBytes.
        uploadFilesBySize(context, ALogStrategy.maxFileSizeBytes, type);
    }

    private void uploadFilesBySize(Context applicationContext, long oneFileSize, int type) {
        LogUtils.d("Alog remote doUploadFileBySize:" + oneFileSize);
        File alogFileDir = null;
        switch (type) {
            case 0:
                alogFileDir = AlogFileStore.getLocateDir(applicationContext);
                break;
            case 1:
                alogFileDir = AlogFileStore.getBleDir(applicationContext);
                break;
            default:
                break;
        }

        if (alogFileDir == null || !alogFileDir.exists() || !alogFileDir.isDirectory()) {
            return;
        }

        synchronized (AlogFileStore.writeLock) {
            try {
                ArrayList<File> files = listFilesToUpload(alogFileDir, oneFileSize);
                // Returning here, inside the lock, also skips onReportBatchFilesOk.
                if (files == null) {
                    return;
                }

                // Sampled once per batch, so quota charging keeps the network type seen at the
                // start.
                final boolean isMobile = LocationUtils.isMobileDataConnAndNoWifi(applicationContext);
                for (File file : files) {
                    processSingleFile(file, isMobile, type);
                }
            } catch (Throwable e) {
                LogUtils.log(e);
            }
        }

        strategy.onReportBatchFilesOk(); // 上传一批后，才把状态写缓存
    }

    /**
     * 上传单个文件，阻塞调用
     */
    private boolean processSingleFile(File file, boolean isMobile, int type) {
        LogUtils.d("Alog remote processSingleFile. ismobile:" + isMobile);
        if (file == null || !file.exists()) {
            return false;
        }

        // Checked before every file, so once the charged bytes reach the limit the rest of the
        // batch is skipped while on mobile data.
        if (isMobile && !strategy.hasMobileDataQuota()) {
            return false;
        }

        long raw = 0L;
        try {
            byte[] content = FileUtils.readBytes(file);
            byte[] req = buildUploadBody(content, type);
            boolean reportOk = reportByRemote(req, type);
            if (!reportOk) {
                LogUtils.d("Alog remote upload failed." + "response failed");
                return false;
            }
            LogUtils.d("Alog remote upload" + file.getName() + "ok");
            // Deleted only after the server accepts, so a refused upload leaves the file for the
            // next batch.
            file.delete();
            LogUtils.d("Alog remote upload ok,del local file");
            // Charges the compressed request size, not the file size.
            raw = req.length;
        } catch (Throwable e) {
            LogUtils.log(e);
        }
        strategy.onReportOneFileSuccess(raw, isMobile);
        return true;
    }

    private static String findLatestName(File[] files) {
        long maxName = 0;
        for (File file : files) {
            try {
                long fileName = Long.parseLong(file.getName());
                if (fileName > maxName) {
                    maxName = fileName;
                }
            } catch (NumberFormatException e) {
                continue;
            }
        }
        // Names that do not parse are ignored; with 0 as the starting maximum, a directory with no
        // positive name yields null.
        return maxName == 0 ? null : String.valueOf(maxName);
    }

    private ArrayList<File> listFilesToUpload(File alogFileDir, long threshhold) {

        if (alogFileDir == null)
            return null;

        ArrayList<File> res = new ArrayList<>();

        final File[] files = alogFileDir.listFiles();

        if (files == null || files.length == 0) {
            return null;
        }

        String latestName = findLatestName(files);
        if (latestName == null) {
            return null;
        }

        // Example: names 1000, 2000 and 3000 with 3000 at 10 KB and threshold 51,200 give 1000 and
        // 2000; threshold 0 gives all three. Every entry other than the newest, non-numeric ones
        // included, is added.
        for (File file : files) {
            if (latestName.equals(file.getName())) {
                if (file.length() > threshhold) {
                    res.add(file);
                }
            } else {
                res.add(file);
            }
        }
        return res;
    }

    private boolean reportByRemote(byte[] req, int type) {
        // RemoteClient takes priority; OkHttp is used only when no RemoteClient was given, and an
        // exception from RemoteClient counts as a failure without trying HTTP.
        if (remoteReporter != null) {
            try {
                switch (type) {
                    case 0:
                        return remoteReporter.uploadLocateLog(req);
                    case 1:
                        return remoteReporter.uploadBleLog(req);
                    default:
                        return false;
                }
            } catch (Exception e) {
                LogUtils.d("Alog remote network report failed" + e.getMessage());
            }
        } else if (httpClient != null) {
            return uploadByHttp(req, type);
        }
        return false;
    }

    private byte[] buildUploadBody(byte[] content, int type) {

        // The file holds the encryptString output written by AlogFileStore; base32 turns it into
        // text for the JSON wrapper.
        String encodeStr = new String(FileUtils.base32Encode(content));
        if (TextUtils.isEmpty(encodeStr)) {
            return null;
        }

        String logUpload = new LogUploadContent(encodeStr).toJson();
        if (TextUtils.isEmpty(logUpload)) {
            return null;
        }

        String uploadBody = new LogHolder(logUpload).buildHolder(type);
        if (TextUtils.isEmpty(uploadBody)) {
            return null;
        }

        byte[] gzipBytes = FileUtils.gzipCompress(uploadBody);
        if (gzipBytes == null) {
            return null;
        }

        // This length is of the JSON before the LogHolder wrapper and compression, for comparison
        // with the gzip size below.
        LogUtils.d("Alog remote upload body raw byte length:" + logUpload.getBytes().length);
        LogUtils.d("Alog remote upload body byte length:" + gzipBytes.length);
        return gzipBytes;
    }

    private boolean uploadByHttp(byte[] body, int type) {

        if (httpClient == null) {
            LogUtils.d("httpclient is null return");
            return false;
        }

        Request.Builder builder = buildRequest(body, type);

        if (builder == null) {
            LogUtils.d("builder is null return");
            return false;
        }

        LocationUtils.addUserInfoInRequestBuilder(builder);
        try {
            Request request = builder.build();
            // Runs synchronously on the upload task's thread, still inside writeLock.
            Response response = httpClient.newCall(request).execute();
            String resp = response.body().string();
            return parseSuccess(resp);
        } catch (IOException e) {
            LogUtils.log(AlogRemoteUploader.class, e);
        }
        return false;
    }

    private Request.Builder buildRequest(byte[] body, int type) {

        MediaType mediaType = MediaType.parse("application/octet-stream");
        switch (type) {
            // Both types send the same octet-stream body with the gzipped header; only the
            // endpoint differs.
            case 0:
                return new Request.Builder()
                        .url("https://api.example/locate/v2/sdk/error")
                        .post(RequestBody.create(mediaType, body))
                        .addHeader("gzipped", "1");
            case 1:
                return new Request.Builder()
                        .url("https://api.example/mk/v2/sdk/error")
                        .post(RequestBody.create(mediaType, body))
                        .addHeader("gzipped", "1");
            default:
                return null;
        }

    }

    private static boolean parseSuccess(String response) {
        try {
            JSONObject resp = new JSONObject(response);
            // A missing field or malformed JSON yields false.
            return resp.optBoolean("success", false);
        } catch (JSONException e) {
            return false;
        }
    }
}
