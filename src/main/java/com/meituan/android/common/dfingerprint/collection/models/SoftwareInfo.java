/*
 * Holds system build and locale fields in public mutable fields, which a collector fills in before
 * they are reported.
 */
package com.meituan.android.common.dfingerprint.collection.models;

/**
 * 系统软件信息，以 JSON 上报。
 */
public class SoftwareInfo {
    public String osVersion;
    public int sdkInt;
    public String buildId;
    public String display;
    public String incremental;
    public String fingerprint;
    public String buildType;
    public String tags;
    public String language;
    public String timeZone;
}
