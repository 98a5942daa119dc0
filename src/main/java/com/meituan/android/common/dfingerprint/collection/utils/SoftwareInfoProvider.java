/*
 * Builds a new SoftwareInfo on every call from Build and the current default locale and time zone,
 * passing the Build strings through StringUtils.valueOrUnknown.
 */
package com.meituan.android.common.dfingerprint.collection.utils;

import android.content.Context;
import android.os.Build;

import com.meituan.android.common.dfingerprint.collection.models.SoftwareInfo;

import java.util.Locale;
import java.util.TimeZone;

/**
 * 从 Build 和系统设置采集软件信息。
 */
public class SoftwareInfoProvider {

    public static SoftwareInfo collect(Context context) {
        SoftwareInfo info = new SoftwareInfo();
        info.osVersion = StringUtils.valueOrUnknown(Build.VERSION.RELEASE);
        info.sdkInt = Build.VERSION.SDK_INT;
        info.buildId = StringUtils.valueOrUnknown(Build.ID);
        info.display = StringUtils.valueOrUnknown(Build.DISPLAY);
        info.incremental = StringUtils.valueOrUnknown(Build.VERSION.INCREMENTAL);
        info.fingerprint = StringUtils.valueOrUnknown(Build.FINGERPRINT);
        info.buildType = StringUtils.valueOrUnknown(Build.TYPE);
        info.tags = StringUtils.valueOrUnknown(Build.TAGS);
        // In Locale.toString form, such as en_US; it is read at call time, so a later locale
        // change shows only in a newly collected object.
        info.language = Locale.getDefault().toString();
        // A zone id such as Europe/Berlin, stored as is, without valueOrUnknown.
        info.timeZone = TimeZone.getDefault().getID();
        return info;
    }
}
