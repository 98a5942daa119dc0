/*
 * Decides whether a kernel version is switched on by parsing the Horn config
 * lyingkit_product_Android on every call. It walks data, then the kernel's entry, its enabled flag
 * and its versinosControl map. A missing config, data object or kernel entry gives false, and so
 * does an enabled flag that is not true. Once enabled is true, a missing version map or version
 * entry gives true.
 */
package com.meituan.android.nom.lyingkit;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meituan.android.common.horn.HornManager;

class FeatureSwitch {

    private static Gson gson = new Gson();

    static boolean isVersionEnabled(String kernelName, String versionName) {
        if (TextUtils.isEmpty(kernelName)) {
            return false;
        }
        String hornConfig = HornManager.getConfig("lyingkit_product_Android");
        JsonObject jsonObject = null;
        try {
            // A null or malformed config either throws or yields null; both leave jsonObject null,
            // so the result is false.
            jsonObject = gson.fromJson(hornConfig, JsonObject.class).getAsJsonObject("data");
        } catch (Throwable e) {

        }
        if (jsonObject != null && !jsonObject.isJsonNull()) {
            JsonObject kernelJsonObj = jsonObject.getAsJsonObject(kernelName);
            if (kernelJsonObj == null || kernelJsonObj.isJsonNull()) {
                return false;
            }
            JsonElement enableFlag = kernelJsonObj.get("enabled");
            if (enableFlag == null || enableFlag.isJsonNull() || !enableFlag.getAsBoolean()) {
                return false;
            }
            // Example: with {"enabled":true,"versinosControl":{"1.0":false}}, version "1.0" is off
            // and "2.0" is on.
            JsonElement versinosControlJsonNode = kernelJsonObj.get("versinosControl");
            if (versinosControlJsonNode == null || versinosControlJsonNode.isJsonNull()) {
                return true;
            }

            JsonObject versionControlJsonObj = versinosControlJsonNode.getAsJsonObject();
            JsonElement versionStatusJsonNode = versionControlJsonObj.get(versionName);
            if (versionStatusJsonNode == null || versionStatusJsonNode.isJsonNull()) {
                return true;
            }

            return versionStatusJsonNode.getAsBoolean();
        }
        return false;
    }
}
