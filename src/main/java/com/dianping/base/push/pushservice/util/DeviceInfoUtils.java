/*
 * Collects device, app and push-SDK state into Gson JSON objects. buildPushInfo gathers hardware,
 * OS, network, version and token fields, and nests the object from buildEnvironmentInfo under
 * "Environment". getAppVersionCode turns the app's version name into an integer. Each builder
 * catches any exception and returns whatever it had added so far, so callers always get a non-null
 * object.
 */
package com.dianping.base.push.pushservice.util;

import android.content.Context;
import android.os.Build;

import com.dianping.base.push.pushservice.PushConfig;
import com.dianping.base.push.pushservice.dp.DPPushService;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfoUtils {

    /**
     * Properties are added in order, so if one lookup throws, the later keys are missing from the
     * returned object, including the nested Environment, and the call itself does not fail.
     */
    public static JsonObject buildPushInfo(Context context, String unionId){
        JsonObject push = new JsonObject();
        try{
            push.addProperty("Manufacturer", Build.MANUFACTURER);
            push.addProperty("Brand", Build.BRAND);
            push.addProperty("Model", Build.MODEL);
            push.addProperty("OS", String.valueOf(Build.VERSION.SDK_INT));
            push.addProperty("Network", NetworkUtils.getNetworkType(context.getApplicationContext()));
            push.addProperty("UnionId", unionId);
            push.addProperty("AppVersion", getAppVersionCode(context));
            push.addProperty("TargetSdkVersion", context.getApplicationInfo().targetSdkVersion);
            push.addProperty("SdkVersion", PushConfig.SDK_VERSION);
            push.addProperty("PushState", DPPushService.getPushState());
            push.addProperty("PushToken", PushConfig.getPushToken(context.getApplicationContext()));
            push.addProperty("PhoneType", "Android");
            push.addProperty("PackageName", context.getPackageName());
            push.add("Environment", buildEnvironmentInfo(context));
        }catch (Exception e){
            e.printStackTrace();
        }
        return push;
    }

    public static JsonObject buildEnvironmentInfo(Context context){
        JsonObject environment = new JsonObject();
        try{
            environment.addProperty("DeviceId", PushConfig.DeviceConfig.getDeviceId());
            environment.addProperty("Mac", PushConfig.DeviceConfig.getMac());
            environment.addProperty("UnionId", PushConfig.DeviceConfig.getUnionId());
            environment.addProperty("IsDebug", PushConfig.DeviceConfig.isDebug());
            environment.addProperty("IsBeta", PushConfig.DeviceConfig.isBeta(context));
            environment.addProperty("IsReportLocation", PushConfig.DeviceConfig.isReportLocation());
            // These two entries record only whether each config is set (non-null), not the config
            // itself.
            environment.addProperty("IsConfigFgNotification", PushConfig.DeviceConfig.getConfigFgNotification(context) != null);
            environment.addProperty("IsConfigTaskRecorder", PushConfig.DeviceConfig.getConfigTaskRecorder() != null);
        }catch (Exception e){
            e.printStackTrace();
        }
        return environment;
    }

    /**
     * Takes the first run of digits and dots in versionName and drops the dots, so "10.2.3-beta"
     * matches "10.2.3" and yields 1023. Returns 0 when nothing matches, since parsing is skipped.
     * Also returns 0 when the package lookup fails, versionName is null or the digits overflow
     * int, because each of these throws and the exception is caught.
     */
    public static int getAppVersionCode(Context context){
        String pushAppVersion = null;
        int versionCode = 0;
        try{
            pushAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            Pattern version = Pattern.compile("(\\d+\\.?)+");

            Matcher m = version.matcher(pushAppVersion);
            if(m.find())
            {
                String versionStr = m.group().replace(".", "");
                versionCode = Integer.parseInt(versionStr);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return versionCode;
    }
}
