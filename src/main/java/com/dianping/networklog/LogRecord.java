/*
 * Carries one upload request: the log file's name, where it lives locally or on the server, device
 * and upload options, and retry and priority data.
 */
package com.dianping.networklog;

import android.text.TextUtils;

class LogRecord {

    String fileName;

    String summary;
    int count;

    String deviceId;
    String extra;
    String token;

    String filePath;
    boolean isCompressed;
    String serverPath;

    String localPath;
    String tag;
    boolean uploadFlag;

    LogExtra options;
    boolean isSpecial;
    boolean isReplace;
    boolean isWifi;

    int priority;
    long timestamp;

    int retryCount;

    /**
     * Valid only when fileName and deviceId are set and at least one of localPath or serverPath is
     * non-empty.
     */
    boolean isValid() {
        boolean param = !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(deviceId);
        return param && (!TextUtils.isEmpty(localPath) || !TextUtils.isEmpty(serverPath));
    }
}
