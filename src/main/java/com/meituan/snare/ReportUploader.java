/*
 * Uploads a pending crash report once memory runs low, and hands out or deletes other pending
 * files. start clears stale files and schedules a memory check every 20 seconds through
 * TaskScheduler. When the heap nears its limit, the pending report is zipped and a signed upload
 * address is requested by a JSON POST. The zip is then sent there with a PUT, and the outcome
 * string is saved to the report file. Separately, dispatchFiles matches pending files to report
 * tasks by prefix and deletes whatever no task claims.
 */
package com.meituan.snare;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.kitefly.utils.DeviceInfo2;
import com.meituan.metrics.traffic.hurl.ConnectionWrapper;
import com.meituan.uuid.GetUUID;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

class ReportUploader {
    private static final ReportUploader instance = new ReportUploader();
    private TaskScheduler.RepeatCondition memoryCheck;

    private ReportUploader() {

    }

    static ReportUploader getInstance() {
        return instance;
    }

    /**
     * The check object is created once and reused across calls. TaskScheduler runs it once
     * immediately on the calling thread, then every 20000 ms on its own thread.
     */
    void start(Context context, CrashConfig config) {
        deleteStaleFiles();
        if (memoryCheck == null) {
            memoryCheck = new TaskScheduler.RepeatCondition() {
                @Override
                public boolean check() {
                    // Both values are in megabytes, with 50 MB of headroom taken off the limit.
                    // With maxMemory at 256 MB the threshold is 206, so a 210 MB heap triggers the
                    // upload, and returning false stops further checks; a 200 MB heap keeps
                    // polling.
                    long max = Runtime.getRuntime().maxMemory() / 1024 / 1024 - 50;
                    long cur = Runtime.getRuntime().totalMemory() / 1024 / 1024;

                    if (cur > max) {
                        uploadPendingReport();
                        return false;
                    } else {
                        return true;
                    }
                }
            };
        }
        TaskScheduler.getInstance().schedule(20 * 1000, memoryCheck);
    }

    private void deleteStaleFiles() {
        File[] staleFiles = FilePaths.getInstance().getStaleFiles();
        if (staleFiles != null && staleFiles.length > 0) {
            for (File file : staleFiles) {
                if (file != null) {
                    FilePaths.getInstance().deleteFile(file.getAbsolutePath());
                }
            }
        }
    }

    private void uploadPendingReport() {
        String filePath = FilePaths.getInstance().getPendingReportPath();
        // The pending file is deleted after the attempt whatever the result, so a failed upload is
        // not retried from the same file.
        if (SystemInfo.isValidFile(filePath)) {
            String result = compressAndUpload(filePath);
            writeReportFile(result);

            FilePaths.getInstance().deleteFile(filePath);
        }
    }

    /**
     * Overwrites the report file with the given text rather than appending; any write error is
     * swallowed.
     */
    private void writeReportFile(String content) {
        BufferedWriter bufferedWriter = null;
        try {
            File report = new File(FilePaths.getInstance().getReportFilePath());
            bufferedWriter = new BufferedWriter(new FileWriter(report));
            bufferedWriter.write(content);
            bufferedWriter.flush();
        } catch (Throwable ignore) {
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (Throwable ignore) {
                }
            }
        }
    }

    /**
     * Returns a single string: either an error description or, on success, the getFile value from
     * the server. That string is what uploadPendingReport records.
     */
    private String compressAndUpload(String filePath) {
        File pendingFile = new File(filePath);
        if (!pendingFile.exists()) {
            return "file is not exist";
        }
        // The zip sits next to the source, named as the source plus ".zip". The finally block
        // below deletes it on every path that reaches the try, including the early return from the
        // catch.
        String zipPath = pendingFile.getAbsolutePath() + ".zip";
        boolean compressResult = compressFile(filePath, zipPath);
        if (!compressResult) {
            return "failed to compress the file";
        }

        String error = null;
        File zipFile = new File(zipPath);
        if (!zipFile.exists()) {
            return "zip file is not exists";
        }

        try {
            // These three fields form the JSON body sent to request the upload address; postJson
            // drops any whose value is empty.
            Map<String, String> params = new HashMap<>(8);
            params.put("contentType", "application/zip");
            params.put("fileNamePrefix", "moon");
            params.put("uuid", GetUUID.getInstance().getUUID(ActionState.getInstance().getContext()));

            String reportInfoUrl = buildUploadUrl(ActionState.getInstance().getContext());
            String result = postJson(reportInfoUrl, params);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    String getFile = null;
                    String message = object.optString("message");

                    // The response is expected to hold code, message and a data object with
                    // putFile and getFile. A missing data object throws JSONException, whose text
                    // becomes the result.
                    JSONObject data = object.getJSONObject("data");
                    String putFile = data.optString("putFile");
                    getFile = data.optString("getFile");

                    // The zip is sent only when code is 0 and putFile is non-empty; otherwise the
                    // server's message is returned, which may be empty.
                    if (code == 0 && !TextUtils.isEmpty(putFile)) {
                        boolean uploadResult = uploadFile(putFile, zipPath);
                        if (!uploadResult) {
                            error = "report file error";
                        } else {
                            error = getFile;
                        }
                    } else {
                        error = message;
                    }
                } catch (JSONException e) {
                    error = e.toString();
                }
            } else {
                error = "Fetch report info error";
            }
        } catch (Throwable e) {
            return e.toString();
        } finally {
            FilePaths.getInstance().deleteFile(zipPath);
        }
        return error;
    }

    /**
     * Each task claims at most the first unclaimed pending file that FilePaths.matchesPrefix pairs
     * with its prefix. Claimed slots are nulled so later tasks skip them, and every file left
     * unclaimed is then deleted. For example, take files a_1, a_2 and b_1 with tasks for prefixes
     * a and b: a_1 and b_1 go to the tasks and a_2 is deleted. With no pending files, no task is
     * called.
     */
    void dispatchFiles(ReportTask[] reportTasks) {
        File[] files = FilePaths.getInstance().getPendingFiles();
        if (files != null && files.length > 0) {
            for (ReportTask task : reportTasks) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file != null && FilePaths.getInstance().matchesPrefix(task.filePrefix, file.getAbsolutePath())) {
                        task.onFileMatched(file);
                        files[i] = null;
                        break;
                    }
                }
            }

            for (File file : files) {
                if (file != null) {
                    FilePaths.getInstance().deleteFile(file.getAbsolutePath());
                }
            }
        } else {
            return;
        }
    }

    /**
     * Returns false for empty paths or a missing source. Any existing zip is deleted first, so the
     * output holds only this file, stored as one entry named after it.
     */
    private boolean compressFile(String filePath, String zipPath) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(zipPath)) {
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }

        File zipFile = new File(zipPath);
        if (zipFile.exists()) {
            zipFile.delete();
        }

        ZipOutputStream outputStream = null;
        FileInputStream inputStream = null;
        try {
            outputStream = new ZipOutputStream(new FileOutputStream(zipPath));
            outputStream.putNextEntry(new ZipEntry(file.getName()));

            inputStream = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int bytes;
            while ((bytes = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytes);
            }

            // The true result is returned before the finally block runs closeEntry and close,
            // which finish the entry and write the archive's directory. The zip is therefore
            // complete only once this method returns.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.closeEntry();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Builds the upload-address endpoint by putting the device token from DeviceInfo2 into the
     * path.
     */
    private String buildUploadUrl(Context context) {
        String url = "https://upload.example/" + DeviceInfo2.getToken(context) + "/file-upload/signed-url";
        return url;
    }

    /**
     * Sends params as a JSON object in a POST with 10-second connect and read timeouts. It returns
     * the response body only for HTTP 200; any other status or any exception yields null.
     */
    public String postJson(String url, Map<String, String> params) {
        HttpURLConnection connection = null;
        DataOutputStream os = null;
        InputStream is = null;
        String response;
        try {
            connection = (HttpURLConnection) ConnectionWrapper.wrap(new URL(url).openConnection());
            connection.setReadTimeout(1000 * 10);
            connection.setConnectTimeout(1000 * 10);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/json");

            os = new DataOutputStream(connection.getOutputStream());

            if (params != null) {
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Null entries and empty keys or values are left out of the JSON body.
                    if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    }
                }
                if (!TextUtils.isEmpty(jsonObject.toString())) {
                    os.write(jsonObject.toString().getBytes());
                }
            }

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = connection.getInputStream();
                response = readStream(is);
                return response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * PUTs the raw file bytes in 4 KB chunks to the given address and returns true only for a 200
     * response. An empty path, a missing file or any exception gives false.
     */
    public boolean uploadFile(String url, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }

        HttpURLConnection connection = null;
        DataOutputStream out = null;
        boolean result = false;
        try {
            connection = (HttpURLConnection) ConnectionWrapper.wrap(new URL(url).openConnection());
            connection.setReadTimeout(1000 * 10);
            connection.setConnectTimeout(1000 * 10);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("content-type", "application/zip");

            out = new DataOutputStream(connection.getOutputStream());
            FileInputStream fileInputStream = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int length;
            while ((length = fileInputStream.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            fileInputStream.close();
            out.flush();

            int responseCode = connection.getResponseCode();
            result = responseCode == 200;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Reads the stream to its end into memory and decodes it with the platform default charset. It
     * closes the stream itself and returns null on any exception.
     */
    private String readStream(InputStream is) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int i;
            byte[] buffer = new byte[4096];
            while ((i = is.read(buffer)) != -1) {
                bo.write(buffer, 0, i);
            }
            bo.close();
            is.close();
            byte[] data = bo.toByteArray();
            String response = new String(data);
            return response;
        } catch (Exception e) {
            return null;
        }
    }
}
