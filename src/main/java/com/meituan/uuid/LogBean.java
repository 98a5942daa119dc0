/*
 * Captures a one-time snapshot of app, process, thread, identifier, permission and device state
 * for a uuid log record. Initializers run first in textual order, so timestamp and stackTrace
 * reflect the moment of construction; the constructor then fills the rest from AppUtil, Process
 * and permission checks. All fields are public and mutable, and dpid, unionid, clazz, lineNumber
 * and errorInfo are not set here, staying at their defaults unless a caller assigns them.
 */
package com.meituan.uuid;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.v4.content.ContextCompat;

import com.meituan.android.common.unionid.oneid.util.AppUtil;

import java.text.MessageFormat;

class LogBean {


    {
        // Runs before the constructor body; the uniqueId declaration further down has no
        // initializer, so this empty string is what the field holds.
        this.uniqueId = "";
    }

    //log的tag
    public String tag = "uuid_log";
    public String appName;
    //app的version
    public String appVersion;
    //包名
    public String packageName;
    //uuid的sdk
    public String sdkVersion;
    //进程的pid
    public int pid;
    //进程的uid
    public int uid;
    //线程的tid
    public int tid;
    //线程的name
    public String threadName;
    //当前log的类
    public String clazz;
    //时间戳
    public long timestamp = System.currentTimeMillis();
    public boolean network;
    public String uniqueId;
    public String[] errorInfo;
    //行号
    public int lineNumber;
    //创建时的调用栈
    public String stackTrace = getStackTrace();


    //uuid
    public String uuid;
    //localid
    public String localId;
    //dpid
    public String dpid;
    //union
    public String unionid;


    //storage权限
    public boolean storageWrite;    //写
    public boolean storageRead;     //读
    public boolean wifiAccessState;
    public boolean blueTooth;
    public boolean readPhoneState;
    public boolean accessNetworkState;
    //平台
    public String platform;
    //手机品牌
    public String brand;
    //手机OS名称
    public String osName;
    //OS版本
    public String osVersion;
    //IMEI码
    public String imei;
    //serial number
    public String sn;


    /**
     * Every lookup runs on the calling thread, so tid and threadName identify the constructing
     * thread, not whichever thread later writes the log.
     */
    public LogBean(Context context) {
        this.appName = AppUtil.getApp(context);
        this.appVersion = AppUtil.getVersion(context);
        this.packageName = AppUtil.getPackageName(context);
        this.sdkVersion = AppUtil.getSdkVersion(context);
        this.pid = Process.myPid();
        this.uid = Process.myUid();
        this.tid = Process.myTid();
        this.threadName = Thread.currentThread().getName();
        this.network = AppUtil.getNetWorkAvailable(context);
        this.uuid = AppUtil.getLocalUUID(context);
        this.localId = AppUtil.getLocalId(context);

        //权限
        this.storageWrite = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // Like storageWrite above, each permission flag is true only if granted at construction;
        // later grants or revocations do not change an existing instance.
        this.storageRead = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        this.wifiAccessState = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
        this.blueTooth = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED;
        this.readPhoneState = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        this.accessNetworkState = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;

        this.platform = "android";
        this.brand = AppUtil.getBrand(context);
        this.osName = AppUtil.getOSName(context);
        this.osVersion = AppUtil.getOSVersion(context);
        this.imei = AppUtil.getIMEI1(context);
        this.sn = AppUtil.getSerialNumber(context);

    }

    /**
     * Because the stackTrace field initializer calls this, the captured frames include this method
     * and the LogBean constructor above the real caller.
     */
    public String getStackTrace() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        StringBuilder ret = new StringBuilder();

        for (StackTraceElement aTrace : trace) {
            // The separator goes before each frame except the first, so frames A and B give "A.m()
            // 10 <- ", a line separator, then "B.n() 20", with no trailing arrow.
            if (ret.length() > 0) {
                ret.append(" <- ");
                ret.append(System.getProperty("line.separator"));
            }

            ret.append(MessageFormat.format("{0}.{1}() {2}", aTrace.getClassName(), aTrace.getMethodName(), aTrace.getLineNumber()));
        }

        return ret.toString();
    }
}
